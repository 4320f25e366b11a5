/*
 * A single shared instance builds and shows a full-screen popup for jumping through the book: a
 * chapter title, a progress text, a position seek bar and a back button. createPopWindow must run
 * first: it inflates the layout, sends back-button clicks to the activity and reports seek
 * positions to the activity as 1-based values through JumpSeekBarListener. getpop loads the
 * chapter, the position and the text, slides the panel up and shows the popup. changeViewContent
 * turns the caller's 1-based position and total into 0-based seek bar values. dimss and close
 * mirror the font and background popup.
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
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.ui.TurnPageActivity;

import java.text.DecimalFormat;

public class ReadPopWindowJump {

	private PopupWindow pop;
	private LayoutInflater mInflater;
	private LinearLayout llBottom;
	/**父节点*/
	RelativeLayout rlContainer;
	/**章节标题、阅读进度*/
	private TextView tvChapterTitle,tvProgress;
	/**跳转，往上走一个，小按钮*/
	private ImageView ivJumpBack;
	
	private RelativeLayout rlJumpCenter;
	private SeekBar seek;
	
	int type = Animation.RELATIVE_TO_SELF;
	
	private TurnPageActivity mContext;
	private static ReadPopWindowJump instance;
	private JumpSeekBarListener jumpSeekBarListener;
	/**
	 * Both methods receive 1-based positions: seek bar progress plus one.
	 */
	public static interface JumpSeekBarListener {
		public void seekBarUpdate(int progress);
		public void seekBarStop(int progress);
	}
	
	
	public PopupWindow createPopWindow(TurnPageActivity context) {
		mContext = context;
		jumpSeekBarListener = mContext;
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.bookread_bottom_menu_jump, null);
		view.setId(1);
		llBottom = (LinearLayout) view.findViewById(R.id.llBottom);
		
		ivJumpBack =  (ImageView) view.findViewById(R.id.ivJumpBack);
		// This compiles only because TurnPageActivity implements View.OnClickListener.
		ivJumpBack.setOnClickListener(mContext);
		
		tvChapterTitle =  (TextView) view.findViewById(R.id.tvChapterTitle);
		tvProgress =  (TextView) view.findViewById(R.id.tvProgress);
		seek = (SeekBar) view.findViewById(R.id.seek);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int postion = seekBar.getProgress();
				
				// The percentage divides the position by the item count (max + 1) and formats it
				// to two decimals: with max 199 and position 49, 49 / 200 * 100 gives "24.50%",
				// and seekBarStop gets 50.
				float p = postion * 1.0f / (seekBar.getMax()+1) * 100;
				DecimalFormat df = new DecimalFormat();
				df.applyPattern("0.00");
				String strPercent = df.format(p)+ "%";
				tvProgress.setText(strPercent);
				jumpSeekBarListener.seekBarStop(postion+1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user update the text and the listener, so changeViewContent's
				// setProgress leaves the caller's showProgress text in place and sends nothing.
				if (fromUser) {
					float p = progress * 1.0f / (seekBar.getMax()+1) * 100;
					DecimalFormat df = new DecimalFormat();
					df.applyPattern("0.00");
					String strPercent = df.format(p)+ "%";
					tvProgress.setText(strPercent);
					jumpSeekBarListener.seekBarUpdate(progress+1);
				}
			}
		});
		pop = new PopupWindow(view, metric.widthPixels, metric.heightPixels);
		return pop;
	}
	
	//刷新控件后从底部弹出
	public void getpop(RelativeLayout rlContainer,String chapterName,int nowprogress,int lastProgress,String showProgress) {
		changeViewContent(chapterName,nowprogress,lastProgress,showProgress);
		this.rlContainer = rlContainer;
		TranslateAnimation ta = new TranslateAnimation(type, 0, type, 0, type, 1, type, 0);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setDuration(200);
		llBottom.startAnimation(ta);
		
		pop.showAtLocation(rlContainer, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 更新pop上面的控件
	 * chapterName 章节标题
	 * nowprogress 当前位置，lastProgress 总数（均从1开始）
	 * showProgress 显示的进度文字
	 */
	public void changeViewContent(String chapterName,int nowprogress,int lastProgress,String showProgress){
		if(pop!=null){
			DisplayMetrics metric = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
			pop.setWidth(metric.widthPixels);
			pop.setHeight(metric.heightPixels);
		}
		// A null chapterName keeps the previous title.
		if (pop != null) {
			if (null != chapterName) {
				tvChapterTitle.setText(chapterName);
			}
		}
		
		// Max is set before progress so the new position is not clamped to an older, smaller max;
		// a total of 200 at position 50 gives max 199 and progress 49.
		seek.setMax(lastProgress-1);
		seek.setProgress(nowprogress-1);
		// The caller's text is shown until the user drags, after which the computed percentage
		// replaces it.
		tvProgress.setText(showProgress);
		
		// Each refresh resets the back button to disabled, with the jump_back_left_no_enalble
		// image over btn_jump_p, and its tag set to the jump_back_right drawable id.
		ivJumpBack.setEnabled(false);
		ivJumpBack.setImageResource(R.drawable.jump_back_left_no_enalble);
		ivJumpBack.setBackgroundResource(R.drawable.btn_jump_p);
		ivJumpBack.setTag(R.drawable.jump_back_right);
		
		
	}
	
	
	
	public void de(){
		pop.dismiss();
	}
	
	/**
	 * Lazily creates one instance shared by every caller.
	 */
	public static ReadPopWindowJump getInstance() {
		if (instance == null) {
			instance = new ReadPopWindowJump();
		}
		return instance;
	}
	
	//关闭对话框
	public void dimss(final boolean isDismssStatus) {
		// Same slide-out as in the font popup, but over 100 ms; the flags and the container reset
		// wait for the animation to end.
		TranslateAnimation ta = new TranslateAnimation(type, 0, type, 0, type, 0, type, 1);
		ta.setInterpolator(new AccelerateDecelerateInterpolator());
		ta.setDuration(100);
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
				if (null != pop && pop.isShowing()) {
					pop.dismiss();
					if(isDismssStatus){
						mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					}
					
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
		// Only the activity that built the popup can clear the shared instance.
		if (mContext == context) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			instance = null;
		}
	}
}
