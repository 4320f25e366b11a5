/*
 * Hosts the book-store tabs in a TabHost and keeps an underline indicator, the title colours and a
 * page-load progress bar in step with the selected tab. onCreate inflates the views, reads the
 * screen width and builds one tab per entry of Constant.BookStoreTabConValue.mTextviewArray. Each
 * tab is tagged with its index as a string and gets a content activity plus the URL for that
 * index. Tab changes restyle every indicator and slide the underline. Horizontal flings move to
 * the next or previous tab, wrapping at both ends. A broadcast receiver, registered in onResume
 * and removed in onStop, records load progress for each URL and shows it only for the URL of the
 * current tab.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.view.CustomTabHost;

public class BookStoreActivity extends BaseActivity implements TabHost.OnTabChangeListener {
	private Context mContext;

	/**
	 * Along with bmpW, this is not read anywhere in this class.
	 */
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	/**
	 * Pixel x of the underline before a move; initBottomLine sets it from currIndex before
	 * currIndex is updated.
	 */
	private int startX;
	/**
	 * Width of one tab slot in pixels, which is the screen width divided by 5.
	 */
	private int tabW;
	private ImageView singleImageView;
	private float bottomMargin;
	private int width;

	private ProgressBar pbLoadUrl;
	private TabWidget tabWidget;
	private String curUrl;

	/**
	 * Index of the selected tab, shared by onTabChanged and the fling handler so that swipes step
	 * from the tab last shown.
	 */
	int currentView = 0;

	/**
	 * A fling must travel more than this many pixels horizontally to count as a tab swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 150;

	/**
	 * A fling that drifts more than this many pixels vertically is ignored.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;

	/**
	 * Minimum horizontal fling speed in pixels per second.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private GestureDetector gestureDetector;

	View.OnTouchListener gestureListener;

	/**
	 * Static so that setIndex can reach it; it is set in inflateView, and setIndex needs onCreate
	 * to have run first.
	 */
	public static CustomTabHost tabHost;

	public static void setIndex() {
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.bookstore_old_layout);
		AppManager.getAppManager().addActivity(this);

		// inflateView must run before setBookStoreTab because createTypeTab uses tabHost.
		// initDisplayMetrics provides the width that initBottomLine later divides into tab slots.
		inflateView();
		initDisplayMetrics();
		setBookStoreTab();
	}

	private void inflateView() {
		pbLoadUrl = (ProgressBar) findViewById(R.id.pbLoadUrl);
		tabHost = (CustomTabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		tabHost.setOnTabChangedListener(this);

		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	private void setBookStoreTab() {
		int tabNum = Constant.BookStoreTabConValue.mTextviewArray.length;
		for (int i = 0; i < tabNum; i++) {
			// The tab id is the index as a string ("0", "1", …); onTabChanged and createTypeTab
			// parse it back into an int.
			createTypeTab(Constant.BookStoreTabConValue.mTextviewArray[i], i + "");
		}
	}

	/**
	 * @param titleName
	 *          tab名称
	 * @param id
	 *          唯一id
	 */
	public void createTypeTab(String titleName, String id) {
		TabHost.TabSpec localTabSpec = tabHost.newTabSpec(id);

		View localView = getLayoutInflater().inflate(R.layout.tab_indicator, null);
		ImageView ivline = (ImageView) localView.findViewById(R.id.icon);
		ivline.setImageResource(R.drawable.tab_line);

		// The last tab shows only a search icon: its layout is cleared, so it has no R.id.title
		// view. setStateBgTab uses that missing title to choose the icon swap instead of a colour
		// change.
		if (Integer.valueOf(id) == Constant.BookStoreTabConValue.mTextviewArray.length - 1) {
			localView.findViewById(R.id.home_vertical_line_id).setVisibility(View.INVISIBLE);
			LinearLayout tab_l = (LinearLayout) localView.findViewById(R.id.tab_l);
			tab_l.removeAllViews();
			ImageView mImageView = new ImageView(this);
			mImageView.setBackgroundResource(R.drawable.icon_search);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.gravity = Gravity.CENTER;
			tab_l.addView(mImageView, p);
		} else {
			TextView localTextView = (TextView) localView.findViewById(R.id.title);
			localTextView.setText(titleName);
		}

		// The content activity and its "baseUrl" extra are both chosen by the same index, so
		// mTabClassArray must line up with the order that getUrl uses.
		Intent lsitIntent = new Intent(this, Constant.BookStoreTabConValue.mTabClassArray[Integer.valueOf(id)]);
		lsitIntent.putExtra("baseUrl", getUrl(Integer.valueOf(id)));
		localTabSpec.setIndicator(localView).setContent(lsitIntent);
		tabHost.addTab(localTabSpec);

		// Colours the title of whichever tab is current after this add; if the current tab has no
		// title view (the search tab), nothing changes.
		setDefaultBgTab(tabHost);
	}

	/**
	 * Maps a tab index to its page URL; any index outside 0–4 gives an empty string.
	 */
	private String getUrl(int id) {
		String s = "";
		switch (id) {
		case 0:
			s = HttpRequestUrl.BOOKSTORE_MAIN_URL;
			break;
		case 1:
			s = HttpRequestUrl.RANKING_URL;
			break;
		case 2:
			s = HttpRequestUrl.BARGAIN_PRICE_URL;
			break;
		case 3:
			s = HttpRequestUrl.SORT_URL;
			break;
		case 4:
			s = HttpRequestUrl.SEARCH_URL;
			break;
		}
		return s;
	}

	/**
	 * Reverse of getUrl: returns the index whose URL equals url, or -1 when none matches,
	 * including when url is null.
	 */
	private int getPositionByUrl(String url) {
		int pos = -1;
		if (HttpRequestUrl.BOOKSTORE_MAIN_URL.equals(url)) {
			pos = 0;
		} else if (HttpRequestUrl.RANKING_URL.equals(url)) {
			pos = 1;
		} else if (HttpRequestUrl.BARGAIN_PRICE_URL.equals(url)) {
			pos = 2;
		} else if (HttpRequestUrl.SORT_URL.equals(url)) {
			pos = 3;
		} else if (HttpRequestUrl.SEARCH_URL.equals(url)) {
			pos = 4;
		}
		return pos;
	}

	/***
	 * 设置默认tab标题颜色
	 * 
	 * @param mTabHost
	 */
	private void setDefaultBgTab(TabHost mTabHost) {
		TextView title = (TextView) ((FrameLayout) mTabHost.getCurrentTabView()).findViewById(R.id.title);
		if (title != null) {
			title.setTextColor(Color.parseColor("#FF8800"));
		}

	}

	@Override
	public void onTabChanged(String tabId) {
		int tabID = Integer.valueOf(tabId);
		currentView = tabID;
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			if (i == tabID) {
				tabWidget.getChildAt(Integer.valueOf(i));
			} else {
				tabWidget.getChildAt(Integer.valueOf(i));
			}
		}
		String tabIdS = String.valueOf(tabID);
		// Keeps only the last digit of the id, so "3" gives 3 and "12" would give 2.
		int currentTabIdFlag = Integer.valueOf(String.valueOf(tabIdS.charAt(tabIdS.length() - 1)));
		setStateBgTab(tabHost, currentTabIdFlag);
		CommonUtil.hideSoftInput(this);
	}

	/**
	 * Highlights the tab at flag and resets all other tabs. It restores that tab's saved load
	 * progress, then slides the underline from the previous tab to the new one.
	 */
	private void setStateBgTab(TabHost mTabHost, int flag) {

		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			FrameLayout tabView = (FrameLayout) mTabHost.getTabWidget().getChildAt(i);
			TextView title = (TextView) tabView.findViewById(R.id.title);
			LinearLayout tab_l = (LinearLayout) tabView.findViewById(R.id.tab_l);

			if (flag == i) {
				if (title != null) {
					title.setTextColor(Color.parseColor("#FF8800"));
				} else {
					((ImageView) tab_l.getChildAt(0)).setBackgroundResource(R.drawable.ic_search2);
				}
				curUrl = getUrl(flag);
				// The bar is shown only for a load still in progress; 0 (not started) and 100
				// (done) both hide it.
				if (progressArr[flag] > 0 && progressArr[flag] < 100) {
					pbLoadUrl.setVisibility(View.VISIBLE);
					pbLoadUrl.setProgress(progressArr[flag]);
				} else {
					pbLoadUrl.setVisibility(View.GONE);
				}
				LogUtil.d("BookStoreActivity", "curUrl-----" + curUrl);
			} else {
				if (title != null) {
					title.setTextColor(Color.parseColor("#565656"));
				} else {
					((ImageView) tab_l.getChildAt(0)).setBackgroundResource(R.drawable.icon_search);
				}
			}
		}
		// initBottomLine runs before currIndex changes, so startX still marks the old tab. With
		// width 1080, tabW is 216, and moving from tab 1 to tab 3 animates from 216 to 648.
		initBottomLine();
		currIndex = flag;
		translate(singleImageView, startX, currIndex * tabW, 0, 0);
	}

	private void initDisplayMetrics() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);// 获取屏幕信息
		width = displayMetrics.widthPixels;
		bottomMargin = getResources().getDimension(R.dimen.bookstore_title_bottom_margin);
	}

	/**
	 * 自定义tab下滑界线
	 */
	public void initBottomLine() {
		singleImageView = (ImageView) this.findViewById(R.id.icon_line);
		// The slot width assumes five tabs, for example 1080 / 5 = 216 px.
		tabW = width / 5;
		startX = tabW * currIndex;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabW, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = (int) bottomMargin;
		singleImageView.setLayoutParams(params);
	}

	/**
	 * 上下左右移动动画
	 * 
	 * @param v
	 *          Button,ImageView,ImageButton etc.
	 * @param startX
	 *          X方向初始相对位置
	 * @param toX
	 *          X方向结束相对位置
	 * @param startY
	 *          Y方向初始相对位置
	 * @param toY
	 *          Y方向结束相对位置
	 */
	private void translate(View v, int startX, int toX, int startY, int toY) {
		Animation translateAnimation = new TranslateAnimation(startX, toX, startY, toY);
		translateAnimation.setDuration(500);// 移动500毫秒
		// Keeps the underline at the end position after the animation, instead of letting it jump
		// back to its layout position.
		translateAnimation.setFillAfter(true);
		v.startAnimation(translateAnimation);
	}

	private BroadcastReceiver loadingProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter in regBroadcast registers only this action; the check guards against
			// other intents.
			if ("com.kongzhong.reader.web.load.progress".equals(intent.getAction())) {
				int progress = intent.getIntExtra("progress", 0);
				String url = intent.getStringExtra("url");
				LogUtil.d("BookStoreActivity", "url:" + url + ";progress:" + progress);
				// Progress is saved for every known URL, including tabs in the background, so
				// setStateBgTab can restore it when the user switches to that tab.
				remberProgress(progress, url);
				if (url != null && url.equals(curUrl)) {
					if (progress == 100) {
						pbLoadUrl.setVisibility(View.GONE);
					} else {
						if (pbLoadUrl.getVisibility() == View.GONE) {
							pbLoadUrl.setVisibility(View.VISIBLE);
						}
						pbLoadUrl.setProgress(progress);
					}
				}

			}
		}
	};

	@Override
	protected void onResume() {
		// Resets the bar before receiving resumes; progress then arrives again through broadcasts.
		pbLoadUrl.setProgress(0);
		regBroadcast();
		super.onResume();
	}

	@Override
	protected void onStop() {
		try {
			// unregisterReceiver throws if the receiver is not registered; the exception is caught
			// and logged so onStop still reaches super.onStop.
			unregisterReceiver(loadingProgress);
		} catch (Exception e) {
			LogUtil.e("reader", "unregisterReceiver is error.");
		}
		super.onStop();
	}

	public void regBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.web.load.progress");
		registerReceiver(loadingProgress, filter);
	}

	/**
	 * Last reported load progress for each tab index, in the same order as getUrl.
	 */
	private int progressArr[] = new int[] { 0, 0, 0, 0, 0 };

	protected void remberProgress(int progress, String url) {
		int pos = getPositionByUrl(url);
		// Progress for URLs that belong to no tab is dropped.
		if (pos == -1 || pos >= progressArr.length) {
			return;
		}
		progressArr[pos] = progress;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector takes the event as a tab-switching fling, the action is changed to
		// CANCEL before dispatch, so child views drop the gesture they were tracking.
		if (gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) {
			boolean result = false;
			TabHost tabHost = getTabHost();
			try {
				// A mostly vertical movement is left to scrolling and does not switch tabs.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return result;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Swiping right-to-left on the last tab wraps to tab 0; the branch below wraps
					// tab 0 back to the last tab.
					if (currentView == Constant.BookStoreTabConValue.mTextviewArray.length - 1)
						currentView = 0;
					else
						currentView++;
					tabHost.setCurrentTab(currentView);
					result = true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (currentView == 0)
						currentView = Constant.BookStoreTabConValue.mTextviewArray.length - 1;
					else
						currentView--;
					LogUtil.e("reader", "currentView" + currentView);
					tabHost.setCurrentTab(currentView);
					result = true;
				}
			} catch (Exception e) {
			}
			// Reports the fling as handled only when it switched tabs. Only then does
			// dispatchTouchEvent cancel the event.
			return result;
		}
	}
}
