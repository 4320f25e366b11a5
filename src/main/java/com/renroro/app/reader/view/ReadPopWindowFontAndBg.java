/*
 * A single shared instance builds and shows a full-screen popup whose bottom panel holds the
 * reader's font-size icons, brightness seek bar, system-brightness button, five background choices
 * and an orientation button. createPopWindow must run first: it inflates the layout, caches every
 * widget and points the seek bar at the activity, which also serves as FontSeekBarListener. getpop
 * loads the caller's current settings into the widgets, slides the panel up and shows the popup.
 * dimss slides the panel down and dismisses only when the animation ends. close lets only the
 * owning activity drop the shared instance.
 */
package com.renroro.app.reader.view;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.renroro.app.book.R;
import com.renroro.app.reader.ui.TurnPageActivity;

public class ReadPopWindowFontAndBg {

	private PopupWindow pop;
	private LayoutInflater mInflater;
	private LinearLayout llBottom;
	RelativeLayout rlContainer;
	
	/**
	 * RELATIVE_TO_SELF makes the translation values fractions of llBottom's own height, so 1 means
	 * one full panel height below its resting place.
	 */
	int type = Animation.RELATIVE_TO_SELF;
	/**
	 * Resolved once in createPopWindow; changeViewContent paints it behind the four unselected
	 * background icons.
	 */
	int tranparent;
	
	private ImageView ivDes,ivAsc;;
	/**背景1，2，3,例如*/
	private ImageView iv1,iv2,iv3,iv4,iv5;
	private ImageView ivLightSmallFlag,ivLightBigFlag;
	private SeekBar seekLight,seekLightNoEnable;
	private Button btnLightSys,btnHorL;
	
	private TurnPageActivity mContext;
	private static ReadPopWindowFontAndBg instance;
	private FontSeekBarListener fontSeekBarListener;
	
	/**
	 * fontSeekBarUpdate fires on every progress change of seekLight, including programmatic ones,
	 * and fontSeekBarStop fires once the finger lifts.
	 */
	public static interface FontSeekBarListener {
		public void fontSeekBarUpdate(int progress);
		public void fontSeekBarStop(int progress);
	}
	
	/**
	 * Lazily creates one instance that is shared by every caller, so widget fields and the popup
	 * persist between shows.
	 */
	public static ReadPopWindowFontAndBg getInstance() {
		if (instance == null) {
			instance = new ReadPopWindowFontAndBg();
		}
		return instance;
	}
	
	public PopupWindow createPopWindow(TurnPageActivity context) {
		mContext = context;
		tranparent = mContext.getResources().getColor(android.R.color.transparent);
		// This assignment compiles only because TurnPageActivity implements FontSeekBarListener,
		// so seek bar events go straight to the activity.
		fontSeekBarListener = mContext;
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.bookread_bottom_menu_fong_bg, null);
		llBottom = (LinearLayout) view.findViewById(R.id.llBottom);
		
		ivDes =  (ImageView) view.findViewById(R.id.ivDes);
		ivAsc =  (ImageView) view.findViewById(R.id.ivAsc);
		iv1 = (ImageView) view.findViewById(R.id.iv1);
		iv2 = (ImageView) view.findViewById(R.id.iv2);
		iv3 = (ImageView) view.findViewById(R.id.iv3);
		iv4 = (ImageView) view.findViewById(R.id.iv4);
		iv5 = (ImageView) view.findViewById(R.id.iv5);
		ivLightSmallFlag = (ImageView) view.findViewById(R.id.ivLightSmallFlag);
		ivLightBigFlag = (ImageView) view.findViewById(R.id.ivLightBigFlag);
		seekLight = (SeekBar) view.findViewById(R.id.seekLight);
		seekLightNoEnable = (SeekBar)view.findViewById(R.id.seekLightNoEnable);
		// Hidden, but changeViewContent still keeps its progress in step with seekLight.
		seekLightNoEnable.setVisibility(View.GONE);
		
		btnLightSys = (Button) view.findViewById(R.id.btnLightSys);
		btnHorL = (Button) view.findViewById(R.id.btnHorL);
		
		seekLight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progressBar = seekBar.getProgress();
				fontSeekBarListener.fontSeekBarStop(progressBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				fontSeekBarListener.fontSeekBarUpdate(progress);
			}
		});
		// The popup spans the whole display; only llBottom inside it is animated.
		pop = new PopupWindow(view, metric.widthPixels, metric.heightPixels);
		return pop;
	}
	
	//刷新控件后从底部弹出
	public void getpop(RelativeLayout rlContainer,boolean isFontLarge,boolean isFontSmall,boolean isSysbrightNess,int light,int bgStyle,int horv) {
		// Refreshes the widgets before showing so stale values never appear; createPopWindow must
		// already have set the widget fields.
		changeViewContent(isFontLarge,isFontSmall,isSysbrightNess,light,bgStyle,horv);
		// Kept so dimss can reset this container's layout after dismissing.
		this.rlContainer = rlContainer;
		// Y moves from 1 to 0 panel heights, sliding the panel up from below the screen over 200
		// ms.
		TranslateAnimation ta = new TranslateAnimation(type, 0, type, 0, type, 1, type, 0);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setDuration(200);
		llBottom.startAnimation(ta);
		
		pop.showAtLocation(rlContainer, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 更新pop上面的控件
	 * bgStyle 背景标识
	 * horv 横竖屏标识
	 */
	public void changeViewContent(boolean isFontLarge,boolean isFontSmall,boolean isSysbrightNess,int light,int bgStyle,int horv){
		// Re-reads the display size on every refresh, so after a rotation the popup takes the
		// swapped width and height.
		if(pop!=null){
			DisplayMetrics metric = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			pop.setWidth(metric.widthPixels);
			pop.setHeight(metric.heightPixels);
		}
		
		
		/**字体放大或缩小设置*/
		if (isFontLarge) {
			ivAsc.setImageResource(R.drawable.font_asc);
		}else {
			ivAsc.setImageResource(R.drawable.font_asc_d);
		}
		if (isFontSmall) {
			ivDes.setImageResource(R.drawable.font_des);
		}else {
			ivDes.setImageResource(R.drawable.font_des_d);
		}
		// The listener is detached so that setProgress(light) does not echo the caller's own value
		// back through fontSeekBarUpdate; an equivalent listener is then reattached.
		seekLight.setOnSeekBarChangeListener(null);
		seekLight.setProgress(light);
		seekLight.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progressBar = seekBar.getProgress();
				fontSeekBarListener.fontSeekBarStop(progressBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				fontSeekBarListener.fontSeekBarUpdate(progress);
			}
		});
		seekLightNoEnable.setProgress(light);
		
		/***系统亮度设置*/
		if (isSysbrightNess) {
			btnLightSys.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_jump_p));
			btnLightSys.setTextColor(mContext.getResources().getColor(R.color.colorCCCCCC)); 
		}else {
			btnLightSys.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_jump_n));
			btnLightSys.setTextColor(mContext.getResources().getColor(android.R.color.white));
		}
		
		/**背景设置*/
		switch (bgStyle) {
		case 0:
			iv1.setBackgroundResource(R.drawable.bg_icon);
			iv2.setBackgroundColor(tranparent);
			iv3.setBackgroundColor(tranparent);
			iv4.setBackgroundColor(tranparent);
			iv5.setBackgroundColor(tranparent);
			break;
		case 1:
			iv2.setBackgroundResource(R.drawable.bg_icon);
			iv1.setBackgroundColor(tranparent);
			iv3.setBackgroundColor(tranparent);
			iv4.setBackgroundColor(tranparent);
			iv5.setBackgroundColor(tranparent);
			break;
		case 2:
			iv3.setBackgroundResource(R.drawable.bg_icon);
			iv2.setBackgroundColor(tranparent);
			iv1.setBackgroundColor(tranparent);
			iv4.setBackgroundColor(tranparent);
			iv5.setBackgroundColor(tranparent);
			break;
		case 3:
			iv4.setBackgroundResource(R.drawable.bg_icon);
			iv2.setBackgroundColor(tranparent);
			iv3.setBackgroundColor(tranparent);
			iv1.setBackgroundColor(tranparent);
			iv5.setBackgroundColor(tranparent);
			break;
		case 4:
			iv5.setBackgroundResource(R.drawable.bg_icon);
			iv2.setBackgroundColor(tranparent);
			iv3.setBackgroundColor(tranparent);
			iv4.setBackgroundColor(tranparent);
			iv1.setBackgroundColor(tranparent);
			break;
		}
		/**横竖屏设置*/
		if(horv==0){
			btnHorL.setText("横屏");
		}else {
			btnHorL.setText("竖屏");
		}
	}
	
	/**
	 * Dismisses at once, with no slide-out, no window flag change and no container reset.
	 */
	public void de(){
		pop.dismiss();
	}
	
	//关闭对话框
	public void dimss(final boolean isDismssStatus) {
		// Slides the panel from 0 to 1 panel heights downward in 50 ms; fillAfter holds it
		// off-screen so it does not snap back before the dismiss.
		TranslateAnimation ta = new TranslateAnimation(type, 0, type, 0, type, 0, type, 1);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setDuration(50);
		ta.setFillAfter(true);
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The showing check keeps a second dimss, or one arriving after de, from
				// dismissing again.
				if (null != pop && pop.isShowing()) {
					pop.dismiss();
					
					if(isDismssStatus){
						// With isDismssStatus true the activity window returns to full screen:
						// FLAG_FULLSCREEN is added and FLAG_FORCE_NOT_FULLSCREEN is cleared.
						mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					}
					
					// Gives the container from the last getpop match-parent width, wrap-content
					// height and a zero top margin.
					LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					l.topMargin = 0;
					rlContainer.setLayoutParams(l);
				}
			}
		});
		llBottom.startAnimation(ta);
	}
	
	public PopupWindow getCurPop() {
		return pop;
	}

	/** Called when a reader finishes: forgets the popup it made, so the reader is not kept. */
	public void close(TurnPageActivity context) {
		// A call from any other activity is ignored; clearing instance makes the next getInstance
		// build a fresh object.
		if (mContext == context) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			instance = null;
		}
	}
}
