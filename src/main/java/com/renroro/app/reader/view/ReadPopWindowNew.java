/*
 * Builds and drives a full-screen popup menu over the reading page of one TurnPageActivity, shared
 * through a lazily created single instance. createPopWindow inflates the layout, wires the guide
 * overlay and the "more" panel toggle, and creates the PopupWindow. It must run before getpop,
 * changeViewContent, updateContentView or dimss, because they use the views and the popup it sets
 * up. getpop refreshes the buttons through changeViewContent, slides the top and bottom bars in,
 * shows a guide overlay once per preference store, and shows the popup. dimss slides the bars out
 * and dismisses the popup when the top bar's animation ends, while close drops the shared instance
 * when its activity finishes.
 */
package com.renroro.app.reader.view;

import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.LogUtil;

public class ReadPopWindowNew {

	/**
	 * Created by createPopWindow and null until then; changeViewContent resizes it only when it is
	 * non-null.
	 */
	private PopupWindow pop;
	TurnPageActivity mContext;
	private LayoutInflater mInflater;
	private Button readpage_top_download;
	private ImageButton readpageTopMark;
	private ImageButton readpage_top_more;
	private ImageView ivBottomNight;
	private TextView tvBottomNight;
	private ListView lvMenulist;
	private RelativeLayout rlTop;
	private RelativeLayout rlCenter;
	private RelativeLayout rlGuide;
	private LinearLayout llBottom;
	private LinearLayout llReadpageMorePop;
	/**
	 * Shared instance: getInstance creates it on demand, and close resets it to null so the next
	 * getInstance builds a fresh one.
	 */
	private static ReadPopWindowNew instance;

	//扩充菜单
	Animation tPopMoreShow,tPopMoreHide;
	
	//PopupWindow中的打赏
	TextView popupMenuItemRewards;
	View viewRewardsLine;
	
	/**
	 * Container passed to the most recent getpop; the end callback in dimss resets its layout
	 * params, so getpop must have run before that callback fires.
	 */
	RelativeLayout rlContainer;

	/**
	 * Creates the instance on the first call, or on the first call after close has cleared it.
	 */
	public static ReadPopWindowNew getInstance() {
		if (instance == null) {
			instance = new ReadPopWindowNew();
		}
		return instance;
	}

	public ReadPopWindowNew() {
	}

	/**
	 * Stores the activity, loads the show and hide animations for the "more" panel, inflates the
	 * menu, and sizes the popup to the full display width and height in pixels.
	 */
	public PopupWindow createPopWindow(TurnPageActivity mActivity, int topbarHeight) {
		this.mContext = mActivity;


		tPopMoreShow = AnimationUtils.loadAnimation(mContext, R.anim.pagepopupwindow_show);
		tPopMoreHide = AnimationUtils.loadAnimation(mContext, R.anim.pagepopupwindow_hide);


		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);

		mInflater = LayoutInflater.from(mActivity);
		View contentView = mInflater.inflate(R.layout.readpage_pop_base_menu,
				null);

		// The top padding keeps the menu content below a top bar of the given height; for example,
		// 60 shifts everything down by 60 px.
		contentView.setPadding(0, topbarHeight, 0, 0);
		
		rlGuide = (RelativeLayout) contentView.findViewById(R.id.rlGuide);
		// A tap on the guide overlay is forwarded to rlCenter via performClick, so it runs
		// whatever listener rlCenter has. rlCenter is looked up just below, which still works
		// because the lookup happens before any tap can occur.
		rlGuide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlCenter.performClick();
			}
		});
		
		rlTop = (RelativeLayout) contentView.findViewById(R.id.rlTop);
		rlCenter = (RelativeLayout) contentView.findViewById(R.id.rlCenter);
		llBottom = (LinearLayout) contentView.findViewById(R.id.llBottom);
		readpageTopMark = (ImageButton) contentView.findViewById(R.id.readpage_top_mark);
		readpage_top_more = (ImageButton) contentView.findViewById(R.id.readpage_top_more);
		readpage_top_download = (Button) contentView.findViewById(R.id.readpage_top_download);
		popupMenuItemRewards = (TextView) contentView.findViewById(R.id.popupMenuItemRewards);
		viewRewardsLine = (View) contentView.findViewById(R.id.viewRewardsLine);
		
		ivBottomNight = (ImageView) contentView.findViewById(R.id.ivBottomNight);
		tvBottomNight = (TextView) contentView.findViewById(R.id.tvBottomNight);
		llReadpageMorePop = (LinearLayout) contentView.findViewById(R.id.readpage_more_pop);

		// Toggles the "more" panel: when it is not visible, the show animation plays and the panel
		// becomes VISIBLE; otherwise the hide animation plays and the panel becomes GONE.
		readpage_top_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(llReadpageMorePop.getVisibility() != View.VISIBLE ){
					llReadpageMorePop.startAnimation(tPopMoreShow);
					llReadpageMorePop.setVisibility(View.VISIBLE);
				}else{
					llReadpageMorePop.startAnimation(tPopMoreHide);
					llReadpageMorePop.setVisibility(View.GONE);
				}
			}
		});

		// 创建popWindow工具类实例
		pop = new PopupWindow(contentView, metric.widthPixels,
				metric.heightPixels);
		return pop;
	}
	
	/**
	 * changeViewContent runs first so the popup size and buttons are current before showing.
	 * isNobel controls the mark button and isShowMorePop controls the more button, and the more
	 * panel always starts closed.
	 */
	public void getpop(RelativeLayout container,boolean isMarkBook,boolean nightMode,boolean isNobel,boolean isShowMorePop,int showRewards,boolean showDownload){
		
		changeViewContent(isMarkBook,nightMode,isNobel,isShowMorePop,showRewards,showDownload);
		
		this.rlContainer = container;
		
		llReadpageMorePop.setVisibility(View.GONE);
		
		AlphaAnimation mAnimShow = new AlphaAnimation(0, 1);
		mAnimShow.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimShow.setDuration(200);
		mAnimShow.setFillEnabled(true);// 是否使用fillBefore\fillAfter的值
		mAnimShow.setFillAfter(true);// 完成以后时候保持最后一个ImageView状态
		
		Animation atT2B = AnimationUtils.loadAnimation(mContext,R.anim.slide_in_top);
		Animation atB2T = AnimationUtils.loadAnimation(mContext,R.anim.slide_in_bottom);

		rlTop.startAnimation(atT2B);
		llBottom.startAnimation(atB2T);
		
		// The "isShowGuid" flag defaults to true. The guide appears only while the flag is true
		// and the more button is visible, and commit writes false at once, so the guide shows a
		// single time.
		SharedPreferences sp = mContext.getSharedPreferences("ReaderSetting", 0);
		isShowGuid = sp.getBoolean("isShowGuid", true);
		
		LogUtil.e("reader","isShowGuid:"+isShowGuid);
		
		if(isShowGuid && readpage_top_more.getVisibility() == View.VISIBLE){
		 	sp.edit().putBoolean("isShowGuid", false).commit();
			rlGuide.setVisibility(View.VISIBLE);
		
		}else{
		
		 	rlGuide.setVisibility(View.INVISIBLE);
		}
		
		// Because the popup fills the display, anchoring it at the bottom with zero offsets covers
		// the whole window of the container.
		pop.showAtLocation(container, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Display metrics are re-read on each call so the popup follows a changed display size, such
	 * as after a rotation. The download button is always hidden here, and a showRewards value of 2
	 * hides the rewards item and its divider while any other value shows them.
	 */
	public void changeViewContent(boolean isMarkBook,boolean isNightMode,boolean isShowMarkButton,boolean isShowMoreButton, int showRewards,boolean showDownload){

		if(pop != null){
			DisplayMetrics metric = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			pop.setWidth(metric.widthPixels);
			pop.setHeight(metric.heightPixels);
		}
		
		if(isMarkBook){
			readpageTopMark.setImageResource(R.drawable.readpage_mark_p);
		}else{
			readpageTopMark.setImageResource(R.drawable.readpage_mark_n);
		}
		
		readpageTopMark.setVisibility(isShowMarkButton?View.VISIBLE:View.GONE);
		readpage_top_more.setVisibility(isShowMoreButton?View.VISIBLE:View.GONE);
		readpage_top_download.setVisibility(View.GONE);
		
		if(isNightMode){
			ivBottomNight.setBackgroundResource(R.drawable.readpage_night_p);
		}else{
			ivBottomNight.setBackgroundResource(R.drawable.readpage_night_d);
		}
		
		if(showRewards == 2){
			popupMenuItemRewards.setVisibility(View.GONE);
			viewRewardsLine.setVisibility(View.GONE);
		}else{
			popupMenuItemRewards.setVisibility(View.VISIBLE);
			viewRewardsLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses the opposite rule to changeViewContent: only 1 shows the rewards item and its divider,
	 * and any other value (for example 2) hides them.
	 */
	public void updateContentView(int showToast)
	{
		if (showToast == 1) {
			popupMenuItemRewards.setVisibility(View.VISIBLE);
			viewRewardsLine.setVisibility(View.VISIBLE);
		}else{
			popupMenuItemRewards.setVisibility(View.GONE);
			viewRewardsLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dismisses immediately without animation and relies on createPopWindow having set pop.
	 */
	public void de(){
		pop.dismiss();
	}
	
	/**
	 * Relative-to-self mode makes the translation values in dimss fractions of each view's own
	 * size, so 1.0f moves a view by its full height.
	 */
	int type = Animation.RELATIVE_TO_SELF;
	/**
	 * Holds the flag most recently read from preferences in getpop.
	 */
	boolean isShowGuid = false;
	
	/**
	 * Over 50 ms, the top bar slides up by its own height and the bottom bar slides down, and
	 * fillAfter keeps both off-screen. The popup is dismissed in the top bar animation's end
	 * listener, and when isDismssStatus is true the window also switches to fullscreen.
	 */
	public void dimss(final boolean isDismssStatus) {
		AlphaAnimation mAnimDismiss = new AlphaAnimation(1, 0);
		mAnimDismiss.setInterpolator(new AccelerateDecelerateInterpolator());
		mAnimDismiss.setDuration(50);
		mAnimDismiss.setFillEnabled(true);// 是否使用fillBefore\fillAfter的值
		mAnimDismiss.setFillAfter(true);// 完成以后时候保持最后一个ImageView状态
		
		TranslateAnimation atT2B = new TranslateAnimation(type, 0f, type, 0f, type, 0f, type, 1.0f);
		atT2B.setInterpolator(new AccelerateDecelerateInterpolator());
		atT2B.setDuration(50); // 设置动画运行的时长
		atT2B.setFillAfter(true);
		
		TranslateAnimation atB2T = new TranslateAnimation(type, 0f, type, 0f, type, 0f, type, -1.0f);
		atB2T.setInterpolator(new AccelerateDecelerateInterpolator());
		atB2T.setDuration(50); // 设置动画运行的时长
		atB2T.setFillAfter(true);
		
		atB2T.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// If the popup was already dismissed, for example by de or close, the listener
				// does nothing and the container's layout params stay unchanged.
				if(pop != null && pop.isShowing()){
					pop.dismiss();
					
					if (isDismssStatus) {
						mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					}
					
					// The container is reset to match-parent width, wrap-content height and a top
					// margin of 0.
					android.widget.FrameLayout.LayoutParams layout = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					layout.topMargin = 0;
					rlContainer.setLayoutParams(layout);
				}
			}
		});
		
		rlTop.startAnimation(atB2T);
		llBottom.startAnimation(atT2B);
		
		// The more panel only fades out here and keeps its visibility; getpop sets it to GONE on
		// the next show.
		if(llReadpageMorePop.getVisibility() == View.VISIBLE){
			llReadpageMorePop.startAnimation(mAnimDismiss);
		}
	}

    /**
     * Returns null until createPopWindow has run.
     */
    public PopupWindow getCurPop(){
    	return this.pop;
    }

	/** Called when a reader finishes: forgets the popup it made, so the reader is not kept. */
	public void close(TurnPageActivity context) {
		// Acts only for the activity that created the popup, so a call from any other activity
		// leaves the shared instance in place.
		if (mContext == context) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			instance = null;
		}
	}
}
