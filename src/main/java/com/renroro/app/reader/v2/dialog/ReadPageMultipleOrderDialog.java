/*
 * Shows a chapter purchase panel by adding an inflated layout straight into the activity's content
 * view rather than opening a window, so showing and hiding are a view add and remove with
 * animations. Builder gathers the settings. The constructor inflates the base container, wraps the
 * caller's layout and wires every click, and show() and dismiss() attach and detach it.
 * updataDialog fills titles, prices, balance and up to four batch buttons from a BookchargeInfoNew
 * and caches it by chapter count in orderCharge. A batch tap re-renders from that cache, or else
 * asks OrderButtonClickListener.orderButtonClick for that count.
 */
package com.renroro.app.reader.v2.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.v2.beans.BookchargeInfoNew;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;
import java.util.List;

/**
 * isShowing, show and dismiss all work on rootView inside the activity's android.R.id.content
 * view, not on a separate window.
 */
public class ReadPageMultipleOrderDialog implements ReadPageBaseDialog {
	/**
	 * Marks an animation the Builder left unchosen, so the constructor picks one from the gravity.
	 */
	private static final int INVALID = -1;

	//================================================================================
	// Builder
	//================================================================================

	public static class Builder {

		private Context context;
		/**
		 * By default the dialog is cancelable, anchored to the bottom, and has no animations
		 * chosen.
		 */
		private boolean isCancelable = true;
		private int gravity = Gravity.BOTTOM;
		private int contentViewResId;
		private int inAnimation = INVALID;
		private int outAnimation = INVALID;
		private OnDismissListener onDismissListener;
		private OnCancelListener onCancelListener;
		private OnBackPressListener onBackPressListener;

		/**
		 * Kept private so a Builder cannot exist without a context.
		 */
		private Builder()
		{
		}

		/**
		 * The dialog constructor casts this context to Activity, so any other kind of Context
		 * fails with ClassCastException at create().
		 */
		public Builder(Context context)
		{
			super();

			if (context == null)
			{
				throw new NullPointerException("Context may not be null");
			}

			this.context = context;

		}
		public Builder setCancelable(boolean isCancelable)
		{
			this.isCancelable = isCancelable;

			return this;
		}

		public Builder setGravity(int gravity)
		{
			this.gravity = gravity;
			return this;
		}

		/**
		 * Needed in practice: the id defaults to 0 and createView inflates it without a check.
		 */
		public Builder setContentView(int contentViewResId)
		{
			this.contentViewResId = contentViewResId;
			return this;
		}


		/**
		 * Any value except -1 is used as given; -1 has the same effect as not calling this and
		 * lets the gravity decide.
		 */
		public Builder setInAnimation(int inAnimResource)
		{
			this.inAnimation = inAnimResource;
			return this;
		}

		public Builder setOutAnimation(int outAnimResource)
		{
			this.outAnimation = outAnimResource;
			return this;
		}


		public Builder setOnDismissListener(OnDismissListener listener)
		{
			this.onDismissListener = listener;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener listener)
		{
			this.onCancelListener = listener;
			return this;
		}

		public Builder setOnBackPressListener(OnBackPressListener listener)
		{
			this.onBackPressListener = listener;
			return this;
		}

		public ReadPageMultipleOrderDialog create()
		{
			ReadPageMultipleOrderDialog dialog = new ReadPageMultipleOrderDialog(this);
			return dialog;
		}
	}

	/**
	 * The buy button reads this flag and the auto-buy toggle flips it; show() sets it back to true
	 * each time the dialog appears.
	 */
	public boolean isAutoBuy = true;
	//================================================================================
	// Members
	//================================================================================
	private final ViewGroup rootView;
	/**
	 * Full-screen layer behind the content; it takes the outside-tap cancel and the background
	 * colour animation.
	 */
	private ViewGroup outmostContainer;
	private final ViewGroup contentContainer;
	/**
	 * Same object as this, kept so anonymous listeners can pass the dialog to callbacks.
	 */
	private ReadPageMultipleOrderDialog selfInstance;
	private Context context;
	private final LayoutInflater inflater;
	// Parent view and decor view
    private final ViewGroup decorView;
    /**
     * Screen height minus the status bar, in pixels; defaultContentHeight is two fifths of it.
     */
    private final int displayHeight;
    private int dialogBgColor;
    private int dialogTransparentColor;
    private final int defaultContentHeight;

    OrderButtonClickListener orderButtonClickListener;


    private final OnDismissListener onDismissListener;
    private final OnCancelListener onCancelListener;
    private final OnBackPressListener onBackPressListener;

    private final boolean isCancelable;
    private final int gravity;
    private final int inAnimationResource;
    private final int outAnimationResource;
    private View contentView;
    private int contentViewResId ;
    
    // State Flags
    private boolean isDismissing;

    //================================================================================
 	// 控件
 	//================================================================================
    private TextView tvFirstTitle, tvSecTitle, tvWordNumber, tvPrice, tvDiscountPrice, tvDiscount;
    private TextView tvAccountBalance, tvBuy1,tvBuy2,tvBuy3,tvBuy4,tvDiscount2,tvDiscount3,tvDiscount4;
    private ImageButton btnAutoBuy, ivClose;
    private TextView btnBuy,btnBuyMore;
    private LinearLayout llSec,llAutoBuy;
    private FrameLayout llBuy1,llBuy2,llBuy3,llBuy4;
    
    /**
     * Chapter position and total from the last updataDialog call; batch taps pass them back when
     * re-rendering from the cache.
     */
    private int totalCount,curIndex;
    private boolean isOnePrice;
    /**
     * Charge data keyed by batch chapter count, filled by updataDialog and emptied only by
     * clearMap; a tap on a batch whose count is here re-renders locally instead of calling the
     * listener.
     */
    HashMap<Integer, BookchargeInfoNew> orderCharge = new HashMap<Integer, BookchargeInfoNew>();
	//================================================================================
    // Constructor
 	//================================================================================

    private ReadPageMultipleOrderDialog(Builder builder) {
    	
    	// Order matters: createDialog runs last because the content layout is inflated against
    	// rootView and added to contentContainer, so both must exist first.
    	this.inflater = LayoutInflater.from(builder.context);
    	this.context = builder.context;
    	this.selfInstance = this;
    	
        // Initialize color resources
        this.dialogBgColor = context.getResources().getColor(R.color.transparent);
        this.dialogTransparentColor = context.getResources().getColor(R.color.transparent);
        
        // Initialize parent view and decor view
        final Activity activity = (Activity)builder.context;
        // Example: a 1920 pixel display with a 72 pixel status bar gives displayHeight 1848 and
        // defaultContentHeight 3696 / 5 = 739 after integer division.
        final Display display = activity.getWindowManager().getDefaultDisplay();
        this.displayHeight = display.getHeight() - getStatusBarHeight(activity);
        this.defaultContentHeight = (2 * displayHeight) / 5;
        
        // Initilize Dialog   
        this.onDismissListener = builder.onDismissListener;
        this.onCancelListener = builder.onCancelListener;
        this.onBackPressListener = builder.onBackPressListener;
        this.isCancelable = builder.isCancelable;
        this.gravity = builder.gravity;
        this.contentViewResId = builder.contentViewResId;
        // getAnimationResource fades for gravities other than BOTTOM, CENTER and TOP.
        this.inAnimationResource = builder.inAnimation == INVALID  ? getAnimationResource(this.gravity, true) : builder.inAnimation;
        this.outAnimationResource = builder.outAnimation == INVALID? getAnimationResource(this.gravity, false) : builder.outAnimation;
        // The parent is only the content area, so the dialog is drawn among the activity's own
        // views.
        this.decorView = (ViewGroup)  activity.getWindow().getDecorView().findViewById(android.R.id.content);

        // Make base container which will add this dialog to decorView.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.dialog_base_container, null);
        final FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(parentParams);

        this.contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        this.outmostContainer = (ViewGroup) rootView.findViewById(R.id.outmost_container);
        
        createDialog();
    }
	//================================================================================
    // Setup
 	//================================================================================
    public void setOrderButtonClickListener(OrderButtonClickListener orderButtonClickListener) {
    	// May be set at any time; every handler checks for null and skips the callback when no
    	// listener is set.
    	this.orderButtonClickListener = orderButtonClickListener;
    }
    
    private void createDialog() {
    	
    	initContentView();
    	initCancelable();
    } 
    
    
	@SuppressLint("NewApi")
	private void initContentView()
    {
        // Content is full width and wraps its height, placed by gravity inside the container, at
        // the bottom by default.
        final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        contentContainer.setLayoutParams(contentParams);
        this.contentView = createView(inflater);
        this.tvFirstTitle = (TextView)contentView.findViewById(R.id.tvFirstTitle);
        this.tvSecTitle = (TextView)contentView.findViewById(R.id.tvSecTitle);
        this.tvWordNumber = (TextView)contentView.findViewById(R.id.tvWordNumber);
        this.tvPrice = (TextView)contentView.findViewById(R.id.tvPrice);
        this.tvDiscountPrice = (TextView)contentView.findViewById(R.id.tvDiscountPrice);
        this.tvDiscount = (TextView)contentView.findViewById(R.id.tvDiscount);
        this.tvAccountBalance = (TextView)contentView.findViewById(R.id.tvAccountBalance);
        this.tvBuy1 = (TextView)contentView.findViewById(R.id.tvBuy1);
        this.tvBuy2 = (TextView)contentView.findViewById(R.id.tvBuy2);
        this.tvBuy3 = (TextView)contentView.findViewById(R.id.tvBuy3);
        this.tvBuy4 = (TextView)contentView.findViewById(R.id.tvBuy4);
        this.tvDiscount2 = (TextView)contentView.findViewById(R.id.tvDiscount2);
        this.tvDiscount3 = (TextView)contentView.findViewById(R.id.tvDiscount3);
        this.tvDiscount4 = (TextView)contentView.findViewById(R.id.tvDiscount4);
        this.btnAutoBuy = (ImageButton)contentView.findViewById(R.id.btnAutoBuy);
		this.btnBuy = (TextView)contentView.findViewById(R.id.btnBuy);
		this.btnBuyMore = (TextView)contentView.findViewById(R.id.btnBuyMore);
		this.ivClose = (ImageButton)contentView.findViewById(R.id.ivClose);
		this.llSec = (LinearLayout)contentView.findViewById(R.id.llSec);
		this.llAutoBuy = (LinearLayout)contentView.findViewById(R.id.llAutoBuy);
		this.llBuy1 = (FrameLayout)contentView.findViewById(R.id.llBuy1);
		this.llBuy2 = (FrameLayout)contentView.findViewById(R.id.llBuy2);
		this.llBuy3 = (FrameLayout)contentView.findViewById(R.id.llBuy3);
		this.llBuy4 = (FrameLayout)contentView.findViewById(R.id.llBuy4);
        
        // Closing with this button only dismisses; unlike the back key and an outside tap, it does
        // not call the cancel listener.
        ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        btnBuyMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(orderButtonClickListener != null){
					orderButtonClickListener.orderBuyMore();
				}
			}
		});
            
            
           // The tag is the selected batch count as a string, set by updataDialog; before any
           // render it is null, and null is passed on.
           btnBuy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String count = (String) v.getTag();
					if(orderButtonClickListener != null){
						orderButtonClickListener.orderBuy(isAutoBuy, count);
					}
				}
			});
           
           // Batch tags are count strings set by updataDialog, so these taps rely on a prior
           // render. Example: a cached tag of "10" re-renders with that entry and shows it
           // selected, while an uncached one calls orderButtonClick("10").
           llBuy1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String count = (String) v.getTag();
					if (orderCharge.containsKey(Integer.parseInt(count))) {
						updataDialog(orderCharge.get(Integer.parseInt(count)), Integer.parseInt(count), curIndex, totalCount,isOnePrice);
					} else {
						if(orderButtonClickListener != null){
							orderButtonClickListener.orderButtonClick(count);
						}
					}
				}
			});
           llBuy2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String count = (String) v.getTag();
					if (orderCharge.containsKey(Integer.parseInt(count))) {
						updataDialog(orderCharge.get(Integer.parseInt(count)), Integer.parseInt(count), curIndex, totalCount,isOnePrice);
					} else {
						if(orderButtonClickListener != null){
							orderButtonClickListener.orderButtonClick(count);
						}
					}
				}
			});
           llBuy3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String count = (String) v.getTag();
					if (orderCharge.containsKey(Integer.parseInt(count))) {
						updataDialog(orderCharge.get(Integer.parseInt(count)), Integer.parseInt(count), curIndex, totalCount,isOnePrice);
					} else {
						if(orderButtonClickListener != null){
							orderButtonClickListener.orderButtonClick(count);
						}
					}
				}
			});
           llBuy4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String count = (String) v.getTag();
					if (orderCharge.containsKey(Integer.parseInt(count))) {
						updataDialog(orderCharge.get(Integer.parseInt(count)), Integer.parseInt(count), curIndex, totalCount,isOnePrice);
					} else {
						if(orderButtonClickListener != null){
							orderButtonClickListener.orderButtonClick(count);
						}
					}
				}
			});

       contentContainer.addView(contentView);
    }

    
	@SuppressLint("NewApi")
	private void initCancelable()
    {
        // When not cancelable, outside taps are not intercepted, though the back key still reaches
        // the back listener.
        if (isCancelable)
        {
            final View outmostView = rootView.findViewById(R.id.outmost_container);
            outmostView.setOnTouchListener(onCancelableTouchListener);
		}
	}

	public void show()
    {
		// Nothing happens if a view with the outmost container id is already in the content view.
		if (!isShowing())
		{
			// 默认自动购买
			isAutoBuy = true;
			onAttached(rootView);
		}
	}
    private void onAttached(View view)
    {
    	// Added as the last child, so it is drawn above the activity's existing views.
    	decorView.addView(view);
        final Context context = decorView.getContext();
        // Fades the backdrop from the transparent colour to the background colour, only when the
        // two differ.
        if (dialogTransparentColor != dialogBgColor)
        {
        	dialogBgAnimation(this.dialogTransparentColor, this.dialogBgColor);
        }

        final Animation inAnim = AnimationUtils.loadAnimation(context, inAnimationResource);
        contentContainer.startAnimation(inAnim);

        // Focus lets the key listener below receive the back key; the listener is set again on
        // each show.
        contentContainer.requestFocus();
        contentContainer.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
        		// Only the key-up of BACK is consumed, so the back handling fires once per press
        		// rather than on both down and up; other events return false and pass on.
        		switch (event.getAction()) {
	                case KeyEvent.ACTION_UP:
	                	if (keyCode == KeyEvent.KEYCODE_BACK) {
	                		handled = true;
	                		
	                		// The back listener is told in every case; cancel and dismiss follow
	                		// only when cancelable.
	                		if (onBackPressListener != null)
	                    	{
	                    		onBackPressListener.onBackPressed(selfInstance);
	                    	}
	                		if (isCancelable == true)
	                		{
	                			onBackPressed(selfInstance);
	                		}
	                		 
	                	}
                	break;
        	}
            return handled;
					
			}
		});
    }
    
 	private void dialogBgAnimation(int colorStart,int colorEnd) {
         // ArgbEvaluator interpolates each colour channel separately; a plain int evaluator would
         // pass through unrelated colours between the two values.
         ObjectAnimator backgroundObjectAnimator = ObjectAnimator.ofInt(outmostContainer, "backgroundColor", new int[]{colorStart, colorEnd});
           backgroundObjectAnimator.setPropertyName("backgroundColor");
           backgroundObjectAnimator.setIntValues(colorStart, colorEnd);
           backgroundObjectAnimator.setDuration(context.getResources().getInteger(R.integer.animation_default_duration));
           backgroundObjectAnimator.setRepeatCount(0);
           backgroundObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
           backgroundObjectAnimator.setEvaluator(new ArgbEvaluator());
           backgroundObjectAnimator.setTarget(outmostContainer);
           backgroundObjectAnimator.start();
 	     
   }

 	
	@SuppressWarnings("deprecation")
	public void onBackPressed(ReadPageMultipleOrderDialog animationDialog)
     {
     	// The cancel listener runs while the dialog is still attached; the dismiss listener comes
     	// later, after the out animation.
     	if (onCancelListener != null)
     	{
     		onCancelListener.onCancel(selfInstance);
     	}     	
     	 dismiss();

     }
    
    public boolean isShowing() {
    	// True whenever any view with this id is under the content view, so it stays true during
    	// the out animation until rootView is removed.
    	View view = decorView.findViewById(R.id.outmost_container);
        return view != null;
    }
    
    @SuppressWarnings("deprecation")
	public void dismiss()
    {
        // The isDismissing flag blocks a second out animation when dismiss is called again before
        // the first ends, for example a back press during an outside-tap dismiss.
        if (!isDismissing)
        {
            final Context context = decorView.getContext();
            if (dialogTransparentColor != dialogBgColor)
            {
            	dialogBgAnimation(this.dialogBgColor, this.dialogTransparentColor);
            }

            final Animation outAnim = AnimationUtils.loadAnimation(context, outAnimationResource);
            outAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {

					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
	                 // Removal is posted rather than done in the callback so the view is not
	                 // removed while its parent is still drawing the finished animation;
	                 // isDismissing resets afterwards, which lets show attach it again.
	                 decorView.post(new Runnable() {
	                     @Override
	                     public void run() {
	                     	decorView.removeView(rootView);
	                         isDismissing = false;
	                         if (onDismissListener != null)
	                         {
	                        	 onDismissListener.onDismiss(selfInstance);
	                         }
	                     }
	                 });

				}
			});
            contentContainer.startAnimation(outAnim);
            isDismissing = true;
        }
    }
    
    private View createView(LayoutInflater layoutInflater)
    {
    	// Inflated with rootView as parent only to resolve its layout params; it is not attached
    	// here, since initContentView adds it to contentContainer.
    	contentView = inflater.inflate(contentViewResId, rootView, false);
        
        return contentView;
    }
    
	@SuppressLint("InlinedApi")
	private  int getAnimationResource(int gravity, boolean isInAnimation) {
		// Any gravity not listed fades.
		int resId = INVALID;
		// Gravity is matched exactly, so a combined value such as BOTTOM | CENTER_HORIZONTAL does
		// not match BOTTOM and gets the fade.
		switch (gravity) {
		case Gravity.BOTTOM:
			resId = isInAnimation ? R.anim.slide_in_bottom
					: R.anim.slide_out_bottom;
			break;
		case Gravity.CENTER: {
			resId = isInAnimation ? R.anim.fade_in_center
					: R.anim.fade_out_center;

		}
			break;
		case Gravity.TOP: {
			resId = isInAnimation ? R.anim.slide_in_top : R.anim.slide_out_top;

		}
			break;
		default:
			resId = isInAnimation ? R.anim.fade_in_center
					: R.anim.fade_out_center;
		}
		return resId;
	}

    
    /**
     * Each touch-down on the outmost container cancels and dismisses; returning false leaves the
     * event unconsumed.
     */
    final private View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {		
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    	 if (onCancelListener != null)
		         {
		         	onCancelListener.onCancel(selfInstance);
		         }
		    	 dismiss();
			}
	        
			return false;
		}
	};
    
    int getStatusBarHeight(Context context)
    {
	    int result = 0;
	    // Looks up the platform's status bar height dimension by name; if the id is not found it
	    // returns 0, and displayHeight is then the full display height.
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0)
	    {
	        result = context.getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	/**
	 * Renders one batch option: count is the number of chapters orderInfo covers, curIndex and
	 * totalCount are the current chapter and the total. Each call replaces the shown data and
	 * stores orderInfo in orderCharge under count, overwriting any earlier entry for that count.
	 */
	public void updataDialog(BookchargeInfoNew orderInfo,int count,int curIndex,int totalCount,boolean isOnePrice){
		
		this.curIndex = curIndex;
		this.totalCount = totalCount;
		this.isOnePrice = isOnePrice;
		orderCharge.put(count, orderInfo);
		// A single chapter shows one title and the auto-buy row; larger batches hide auto-buy and
		// show the first two titles, or blank both when fewer than two are given.
		if (count == 1) {
			llAutoBuy.setVisibility(View.VISIBLE);
			// Resets only the icon to checked, not isAutoBuy itself, and installs the toggle
			// listener again.
			setAutoBuy();
			llSec.setVisibility(View.GONE);
			if (orderInfo.getOrderInfo().getChapterTitle().size() > 0) {
				tvFirstTitle.setText(orderInfo.getOrderInfo().getChapterTitle().get(0));
			} else {
				tvFirstTitle.setText("");
			}
		} else {
			llAutoBuy.setVisibility(View.GONE);
			llSec.setVisibility(View.VISIBLE);
			if (orderInfo.getOrderInfo().getChapterTitle().size() > 1) {
				tvFirstTitle.setText(orderInfo.getOrderInfo().getChapterTitle().get(0));
				tvSecTitle.setText(orderInfo.getOrderInfo().getChapterTitle().get(1));
			} else {
				tvFirstTitle.setText("");
				tvSecTitle.setText("");
			}
		}

		// Example: at chapter 10 of 10 nothing follows, so buy-more is hidden here.
		if(curIndex == totalCount){
			// 已经是最后一章
			btnBuyMore.setVisibility(View.GONE);
		} else {
			btnBuyMore.setVisibility(View.VISIBLE);
		}

		tvWordNumber.setText(orderInfo.getOrderInfo().getWordNumber() + " 字");
		// Treated as full price when the discount text is 100折, is empty, or when price and
		// discount price are equal.
		if ("100折".equals(orderInfo.getOrderInfo().getDiscountInfo())
				|| TextUtils.isEmpty(orderInfo.getOrderInfo()
						.getDiscountInfo())
				|| orderInfo.getOrderInfo().getPrice() == orderInfo
						.getOrderInfo().getDiscountPrice()) {
			// 无折扣
			tvPrice.getPaint().setAntiAlias(true);
			// Setting all paint flags to 0 clears a strike-through left by an earlier discounted
			// render.
			tvPrice.getPaint().setFlags(0);
			tvPrice.setText(orderInfo.getOrderInfo().getPrice() + " 书豆");
			tvDiscountPrice.setVisibility(View.GONE);
			tvDiscount.setVisibility(View.GONE);

		} else {
			tvPrice.getPaint().setAntiAlias(true);
			// The struck-through original price is shown beside the discounted price and rate.
			tvPrice.getPaint()
					.setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
			tvPrice.setText(orderInfo.getOrderInfo().getPrice()+ " 书豆");
			tvDiscountPrice.setVisibility(View.VISIBLE);
			tvDiscount.setVisibility(View.VISIBLE);
			tvDiscountPrice.setText(orderInfo.getOrderInfo()
					.getDiscountPrice()+ " 书豆");
			tvDiscount.setText(orderInfo.getOrderInfo().getDiscountInfo()
					+ "折");

		}

		tvAccountBalance.setText(orderInfo.getOrderInfo()
				.getAccountBalance()+ " 书豆");
		
		// Batch entries map by position onto the four slots, and each slot's tag gets the entry's
		// count string for the click handlers.
		List<BookchargeInfoNew.BatchListEntity> btnInfos = orderInfo.getBatchList();
		FrameLayout llBuy = null;
		// tvButtonDiscount stays null for the first slot, which has no discount label, so no
		// discount text is set there.
		TextView tvBuy = null,tvButtonDiscount =null;
		
		for (int i = 0; i < btnInfos.size(); i++) {
			BookchargeInfoNew.BatchListEntity info = btnInfos.get(i);
			if (i == 0) {
				llBuy = llBuy1;
				tvBuy = tvBuy1;
				llBuy1.setTag(info.getCount());
			} else if (i == 1) {
				llBuy = llBuy2;
				tvBuy = tvBuy2;
				tvButtonDiscount = tvDiscount2;
				llBuy2.setTag(info.getCount());
			} else if (i == 2) {
				llBuy = llBuy3;
				tvBuy = tvBuy3;
				tvButtonDiscount = tvDiscount3;
				llBuy3.setTag(info.getCount());
			} else if (i == 3) {
				llBuy = llBuy4;
				tvBuy = tvBuy4;
				tvButtonDiscount = tvDiscount4;
				llBuy4.setTag(info.getCount());
			}

			if (tvBuy != null) {
				// An empty or "1" count is labelled as a single chapter, any other as the next N
				// chapters; for example "10" gives 后10章.
				if("".equals(info.getCount()) || "1".equals(info.getCount())){
					tvBuy.setText("单章");
				} else {
					tvBuy.setText("后" + info.getCount() + "章");
				}
			}
			
			try {
				// Hides a batch that would run past the last chapter. Example: at chapter 8 of 10,
				// a count of 5 gives 5 - 1 + 8 = 12 > 10, so it is invisible; a count of 3 gives
				// 10 and stays visible. A count that does not parse leaves visibility as it was.
				if (Integer.parseInt(info.getCount()) - 1 + curIndex > totalCount) {
					llBuy.setVisibility(View.INVISIBLE);
				} else {
					llBuy.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}

			// The entry's own discount text picks a plain or discounted background; in either case
			// the slot whose count equals the rendered count is shown selected, and its count
			// becomes the buy button's tag.
			if ("100折".equals(info.getDiscountInfo())
					|| "".equals(info.getDiscountInfo())) {
				int countInt = Integer.parseInt(info.getCount());
				if (countInt == count) {
					btnBuy.setTag(String.valueOf(count));
					if (tvBuy != null) tvBuy.setTextColor(context
							.getResources().getColor(
									R.color.order_buy_text_select_color));

					if (llBuy != null)
						llBuy.setBackgroundResource(R.drawable.ic_btn_order_buy_selected);
				} else {
					tvBuy.setTextColor(context.getResources()
							.getColor(R.color.order_buy_text_normal_color));
					if (llBuy != null)
						llBuy.setBackgroundResource(R.drawable.ic_btn_order_buy_normal);

				}

			} else {
				int countInt = Integer.parseInt(info.getCount());
				if (countInt == count) {
					btnBuy.setTag(String.valueOf(count));
					if (tvBuy != null) tvBuy.setTextColor(context
							.getResources().getColor(
									R.color.order_buy_text_select_color));

					if (llBuy != null)
						llBuy.setBackgroundResource(R.drawable.ic_btn_order_buy_discount_selected);
					// Discount text is set on discounted slots whether or not they are selected.
					if (tvButtonDiscount != null)
						tvButtonDiscount.setText(info.getDiscountInfo());
				} else {
					if (tvBuy != null)
						tvBuy.setTextColor(context.getResources()
								.getColor(R.color.order_buy_text_normal_color));
					if (llBuy != null)
						llBuy.setBackgroundResource(R.drawable.ic_btn_order_buy_discount_normal);
					if (tvButtonDiscount != null)
						tvButtonDiscount.setText(info.getDiscountInfo());
				}
			}

		}

		// A whole-book price hides every batch, auto-buy, the second title and buy-more, and
		// replaces the first title with 整本书.
		if (isOnePrice){
			llBuy1.setVisibility(View.GONE);
			llBuy2.setVisibility(View.GONE);
			llBuy3.setVisibility(View.GONE);
			llBuy4.setVisibility(View.GONE);
			llAutoBuy.setVisibility(View.GONE);
			llSec.setVisibility(View.GONE);
			btnBuyMore.setVisibility(View.GONE);
			tvFirstTitle.setText("整本书");
		} else {
			btnBuyMore.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Empties the cache, so later batch taps ask the listener again instead of re-showing stored
	 * entries.
	 */
	public void clearMap(){
		orderCharge.clear();
	}
	
	/**
	 * orderButtonClick asks for a batch not yet cached, orderBuy passes the auto-buy choice and
	 * the selected count, and orderBuyMore comes from the buy-more button.
	 */
	public static interface OrderButtonClickListener{
		public void orderButtonClick(String count);
		public void orderBuy(boolean isAutoBuy,String count);
		public void orderBuyMore();
		public void chapCountChanged(String count);
	}
	
	private void setAutoBuy(){
		btnAutoBuy.setImageResource(R.drawable.ic_order_checked);
		btnAutoBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips isAutoBuy and swaps the icon to match; the flag is read when the
				// buy button is pressed.
				isAutoBuy = !isAutoBuy;
				if (isAutoBuy){
					btnAutoBuy.setImageResource(R.drawable.ic_order_checked);
				} else {
					btnAutoBuy.setImageResource(R.drawable.ic_order_normal);
				}
			}
		});
	}
}
