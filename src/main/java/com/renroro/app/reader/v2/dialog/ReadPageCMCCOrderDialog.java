/*
 * Shows a purchase panel with a title, a buy button and a close button by adding an inflated view
 * tree into the activity's content frame. The Builder collects the options, and create() runs the
 * private constructor. The constructor inflates the container layout and the caller's layout and
 * wires the close, buy and outside-touch handlers, but attaches nothing. show() adds the tree,
 * fades the backdrop in and plays the entry animation. dismiss() plays the exit animation and
 * removes the tree only after that animation ends.
 */
package com.renroro.app.reader.v2.dialog;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.v2.beans.BookchargeInfoNew;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;

public class ReadPageCMCCOrderDialog implements ReadPageBaseDialog {
	private Context context;
	private static final int INVALID = -1;
	private final int gravity;
	private final boolean isCancelable;
	private final ViewGroup contentContainer, outmostContainer;
	private final ViewGroup rootView;
	private final ViewGroup decorView;
	private final OnDismissListener onDismissListener;
	private final OnCancelListener onCancelListener;
	private final OnBackPressListener onBackPressListener;
	private final int displayHeight;
	private final int defaultContentHeight;
	private final int inAnimationResource;
	private final int outAnimationResource;
	private final LayoutInflater inflater;
	private int contentViewResId;
	private View contentView;
	/**
	 * True from the start of the exit animation until the posted removal runs; dismiss() does
	 * nothing while it is set.
	 */
	private boolean isDismissing;
	private TextView tvFirstTitle;
	private TextView tvBuy;
	private ImageButton ivClose;

	/**
	 * Backdrop colours read from resources; show and dismiss animate the outermost container
	 * between them, and skip that animation when both resolve to the same value.
	 */
	private int dialogBgColor;
	private int dialogTransparentColor;

	HashMap<Integer, BookchargeInfoNew> orderCharge = new HashMap<Integer, BookchargeInfoNew>();

	/**
	 * Same object as this, kept so the anonymous listeners can hand the dialog itself to
	 * callbacks, where a bare this would mean the listener.
	 */
	private ReadPageCMCCOrderDialog selfInstance;
	CMCCOrderButtonClickListener cmOrderButtonClickListener;

	public void setOrderButtonClickListener(
			CMCCOrderButtonClickListener cmOrderButtonClickListener) {
		this.cmOrderButtonClickListener = cmOrderButtonClickListener;
	}
	
	/***************************** builder *********************************/

	public static class Builder {
		/**
		 * Defaults are cancelable, bottom gravity and INVALID animations, which the dialog
		 * constructor replaces with ones chosen by gravity.
		 */
		private Context context;
		private static final int INVALID = -1;
		private boolean isCancelable = true;
		private int contentViewResId;
		private int gravity = Gravity.BOTTOM;
		private int inAnimation = INVALID;
		private int outAnimation = INVALID;
		private OnDismissListener onDismissListener;
		private OnCancelListener onCancelListener;
		private OnBackPressListener onBackPressListener;

		private Builder() {
		}

		/**
		 * The context must be an Activity, because the dialog constructor casts it to read the
		 * display and to reach the window's content frame.
		 */
		public Builder(Context context) {
			if (context == null)
				throw new NullPointerException("Context may not be null");
			this.context = context;
		}

		/**
		 * 设置点击窗口外部是否可以取消
		 * 
		 * @param isCancelable
		 *            true为可以取消，false为不可以
		 * @return Builder
		 */
		public Builder setCancelable(boolean isCancelable) {
			this.isCancelable = isCancelable;
			return this;
		}

		/**
		 * 设置窗口的位置
		 * 
		 * @param gravity
		 *            为Gravity中的值
		 * @return Builder
		 */
		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		/**
		 * 为窗口添加视图
		 * 
		 * @param contentViewResId
		 *            布局的索引值
		 * @return Builder
		 */
		public Builder setContentView(int contentViewResId) {
			// Must be set before create(): the constructor inflates this layout at once. The
			// layout needs views with ids tvFirstTitle, tvBuy and ivClose, because their listeners
			// and text are set without null checks.
			this.contentViewResId = contentViewResId;
			return this;
		}

		/**
		 * 设置窗口进入时的动画资源
		 * 
		 * @param inAnimResource
		 *            动画资源的Id
		 * @return Builder
		 */
		public Builder setInAnimation(int inAnimResource) {
			this.inAnimation = inAnimResource;
			return this;
		}

		/**
		 * 设置窗口退出时的动画资源
		 * 
		 * @param outAnimResource
		 *            动画资源的Id
		 * @return Builder
		 */
		public Builder setOutAnimation(int outAnimResource) {
			this.outAnimation = outAnimResource;
			return this;
		}

		/**
		 * 窗口关闭时的事件
		 * 
		 * @param listener
		 * @return Builder
		 */

		public Builder setOnDismissListener(OnDismissListener listener) {
			this.onDismissListener = listener;
			return this;
		}

		/**
		 * 窗口取消时的事件
		 * 
		 * @param listener
		 * @return Builder
		 */

		public Builder setOnCancelListener(OnCancelListener listener) {
			this.onCancelListener = listener;
			return this;
		}

		/**
		 * back键回退的事件
		 * 
		 * @param listener
		 * @return Builder
		 */
		public Builder setOnBackPressListener(OnBackPressListener listener) {
			this.onBackPressListener = listener;
			return this;
		}

		/**
		 * @return ReadPageCMCCOrderDialog which implements the
		 *         {@link ReadPageBaseDialog}
		 * 
		 *         Create a ReadPageCMCCOrderDialog object.
		 */
		public ReadPageCMCCOrderDialog create() {
			return new ReadPageCMCCOrderDialog(this);
		}

	}

	/***************************** builder end *********************************/

	private ReadPageCMCCOrderDialog(Builder builder) {
		inflater = LayoutInflater.from(builder.context);
		this.context = builder.context;
		this.selfInstance = this;
		dialogBgColor = context.getResources().getColor(R.color.color77000000);
		dialogTransparentColor = context.getResources().getColor(
				R.color.transparent);

		// 已包括statusBarHeight
		final Activity activity = (Activity) builder.context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		// Example: a 1920 px display with a 72 px status bar gives displayHeight 1848 and
		// defaultContentHeight 2 * 1848 / 5 = 739 after integer division.
		displayHeight = display.getHeight() - getStatusBarHeight(activity);
		this.defaultContentHeight = 2 * displayHeight / 5;

		this.onDismissListener = builder.onDismissListener;
		this.onCancelListener = builder.onCancelListener;
		this.onBackPressListener = builder.onBackPressListener;
		this.isCancelable = builder.isCancelable;
		this.gravity = builder.gravity;
		this.contentViewResId = builder.contentViewResId;

		int inAnimation = builder.inAnimation;
		int outAnimation = builder.outAnimation;
		// For a gravity other than BOTTOM, TOP or CENTER, the default is the fade animation.
		if (inAnimation == INVALID) {
			inAnimation = getAnimationResource(this.gravity, true);
		}
		this.inAnimationResource = inAnimation;
		if (outAnimation == INVALID) {
			outAnimation = getAnimationResource(this.gravity, false);
		}
		this.outAnimationResource = outAnimation;

		// The content frame is the parent the dialog tree is added to and removed from; rootView
		// is inflated with no parent, so it stays detached until show().
		decorView = (ViewGroup) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		rootView = (ViewGroup) inflater.inflate(R.layout.dialog_base_container,
				null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		rootView.setLayoutParams(params);
		contentContainer = (ViewGroup) rootView
				.findViewById(R.id.content_container);// 设置dialog内容的容器

		outmostContainer = (ViewGroup) rootView
				.findViewById(R.id.outmost_container);

		createDialog();
	}

	private void createDialog() {
		initContentView();
		initCancelable();
	}

	private void initContentView() {
		// The gravity is carried by the container's FrameLayout params, so by default the content
		// sits at the bottom, spans the full width and is as tall as its content.
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
		contentContainer.setLayoutParams(contentParams);
		contentView = createView(inflater);
		tvFirstTitle = (TextView) contentView.findViewById(R.id.tvFirstTitle);
		tvBuy = (TextView) contentView.findViewById(R.id.tvBuy);
		ivClose = (ImageButton) contentView.findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				}
			});
		tvBuy.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (cmOrderButtonClickListener != null) {
					// The buy click is forwarded with an empty string, and it is ignored if no
					// order listener has been set.
					cmOrderButtonClickListener.cmmccOrderButtonClick("");
				}
			}
		});
		contentContainer.addView(contentView);
	}

	private void initCancelable() {
		// Only a cancelable dialog listens for touches on the outermost container.
		if (isCancelable) {
			View view = rootView.findViewById(R.id.outmost_container);
			view.setOnTouchListener(onCancelableTouchListener);
		}
	}

	@Override
	public void show() {
		// Without this guard a second show() would add rootView again while it still has a parent,
		// and addView would throw.
		if (!isShowing()) {
			onAttached(rootView);
		}

	}

	private void onAttached(View view) {
		decorView.addView(view);
		Context context = decorView.getContext();

		if (dialogTransparentColor != dialogBgColor) {
			dialogBgAnimation(dialogTransparentColor, dialogBgColor);
		}
		Animation inAnim = AnimationUtils.loadAnimation(context,
				inAnimationResource);
		contentContainer.startAnimation(inAnim);

		// Focus on the container lets its key listener receive the back key while the dialog is
		// up.
		contentContainer.requestFocus();
		contentContainer.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean handled = false;
				switch (event.getAction()) {

				case KeyEvent.ACTION_UP:
					// Only the key-up of back is consumed, and the back listener hears it even
					// when the dialog is not cancelable; only a cancelable dialog then cancels and
					// dismisses.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (onBackPressListener != null) {
							onBackPressListener.onBackPressed(selfInstance);
						}
						if (isCancelable) {
							onBackPressed(selfInstance);
						}
						handled = true;
					}
					break;

				}

				return handled;
			}
		});
	}

	private void dialogBgAnimation(int colorStart, int colorEnd) {
		ObjectAnimator backgroundObjectAnimator = ObjectAnimator
				.ofInt(outmostContainer, "backgroundColor", new int[] {
						colorStart, colorEnd });
		backgroundObjectAnimator.setPropertyName("backgroundColor");
		backgroundObjectAnimator.setIntValues(colorStart, colorEnd);
		backgroundObjectAnimator.setDuration(context.getResources().getInteger(
				R.integer.animation_default_duration));
		backgroundObjectAnimator.setRepeatCount(0);
		backgroundObjectAnimator.setRepeatMode(ValueAnimator.RESTART);
		// ArgbEvaluator blends each colour channel separately, whereas plain int interpolation
		// between two packed colours would pass through unrelated colours.
		backgroundObjectAnimator.setEvaluator(new ArgbEvaluator());
		backgroundObjectAnimator.setTarget(outmostContainer);
		backgroundObjectAnimator.start();
	}

	private final View.OnTouchListener onCancelableTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any press on the outermost container cancels and dismisses, and returning false
			// leaves the event to the view's own touch handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (onCancelListener != null) {
					onCancelListener.onCancel(selfInstance);
				}
				dismiss();
			}
			return false;
		}
	};

	/**
	 * Cancels, then dismisses; the cancel listener always receives this dialog, whatever argument
	 * is passed.
	 */
	public void onBackPressed(ReadPageCMCCOrderDialog animationDialog) {
		if (onCancelListener != null) {
			onCancelListener.onCancel(selfInstance);
		}
		dismiss();
	}

	@Override
	public boolean isShowing() {
		// True from show() until the posted removal in dismiss() runs, so it stays true during the
		// exit animation.
		View view = decorView.findViewById(R.id.outmost_container);
		return view != null;
	}

	@Override
	public void dismiss() {
		if (!isDismissing) {
			Context context = decorView.getContext();

			if (dialogTransparentColor != dialogBgColor) {
				dialogBgAnimation(dialogBgColor, dialogTransparentColor);
			}
			Animation outAnim = AnimationUtils.loadAnimation(context,
					outAnimationResource);
			outAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The removal is posted rather than done inside the animation callback, so the
					// view tree is not changed while the animation is drawing; the flag reset and
					// the dismiss listener wait for it as well.
					decorView.post(new Runnable() {

						@Override
						public void run() {
							decorView.removeView(rootView);
							isDismissing = false;
							if (onDismissListener != null) {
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

	private View createView(LayoutInflater layoutInflater) {
		// Inflating against rootView with attachToRoot false gives the content its layout params
		// from the layout file without attaching it; initContentView adds it to the content
		// container.
		contentView = inflater.inflate(contentViewResId, rootView, false);
		return contentView;
	}

	/**
	 * Example: Gravity.TOP with isInAnimation false yields slide_out_top, while CENTER and every
	 * gravity not listed yield the fade pair.
	 */
	private int getAnimationResource(int gravity, boolean isInAnimation) {
		int animResId = INVALID;
		switch (gravity) {
		case Gravity.BOTTOM:
			animResId = isInAnimation ? R.anim.slide_in_bottom
					: R.anim.slide_out_bottom;
			break;
		case Gravity.TOP:
			animResId = isInAnimation ? R.anim.slide_in_top
					: R.anim.slide_out_top;
			break;
		case Gravity.CENTER:
			animResId = isInAnimation ? R.anim.fade_in_center
					: R.anim.fade_out_center;
			break;
		default:
			animResId = isInAnimation ? R.anim.fade_in_center
					: R.anim.fade_out_center;
		}
		return animResId;
	}

	int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform status_bar_height dimension by name; getIdentifier returns 0 when
		// it is absent, so the height falls back to 0.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void updataDialog(String firstTitle) {
		// Valid any time after create(), since the title view is found during construction.
		tvFirstTitle.setText(firstTitle);
	}
	
	/**
	 * Receives buy-button clicks; this dialog always passes an empty string.
	 */
	public interface CMCCOrderButtonClickListener {
		public void cmmccOrderButtonClick(String content);
	}

}
