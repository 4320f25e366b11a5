/*
 * Hosts a WebView that loads a server page with user and app parameters added, and lets that page
 * drive the native app through a JavaScript bridge. onCreate reads the launch extras, configures
 * the WebView and its clients, registers the JsListener bridge and loads the page. The bridge
 * posts most of its work to the main thread, where it starts reading, chapter or whole-book
 * downloads, bookshelf collecting, navigation to other screens and sharing. Login state is cached
 * in fields by isLogin(), which runs in onCreate and on every onResume. A broadcast receiver
 * registered in onResume and unregistered in onStop closes the loading dialog or reports a lack of
 * funds, and the fromSplash and fromNotify extras change how back presses and the title bar's left
 * button leave the screen.
 */
package com.renroro.app.reader.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookOnlineColumn;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.MetaDataUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.WeichatUtil;
import com.renroro.app.reader.view.BaseWebView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Description: 公共的WEBVIEW
 * 
 */
public class BaseWebViewActivity extends SwipeBackActivity implements PlatformActionListener{
	/**
	 * Found by id in onCreate after setContentView; the key handlers, clients and bridge all
	 * dereference it, so none of them may run before onCreate has set it.
	 */
	protected WebView web_content_data;

	public TextView title_name;
	private Context mContext;
	private String url, notifyParam;
	/**
	 * Written by the JsListener entry points on the bridge thread and read later by the download
	 * helpers and the update handlers on the main thread, so a second call from the page before
	 * the posted work runs replaces the values the first call stored.
	 */
	private String type, chapterId, bookId;
	private BookFreeRead mBookFreeRead;
	private BookCollectRead mBookCollectRead;
	/**
	 * Read from the fromNotify and fromSplash launch extras in onCreate; fromSplash takes
	 * precedence when both are set, because dispatchKeyEvent, onBackPressed and onCreate test it
	 * first.
	 */
	private boolean isFromNotify, fromSplash;

	/**
	 * Filled by isLogin(): temp_userid holds the stored user_id and temp_phonenumber holds the
	 * stored user_name value, and onClick_Binding_Event compares the two.
	 */
	private String temp_userid = "";
	private String temp_phonenumber;
	/**
	 * Last page title reported to LoadWebChromeClient.onReceivedTitle; null until the first title
	 * arrives.
	 */
	public String webTitle;
	boolean isFirstIn;
	/**
	 * Set just before a back step in the notification flow and cleared by
	 * LoadWebViewClient.onPageStarted on the next page start, where it lets a pay.do page be
	 * stepped over.
	 */
	private boolean isGoBack;
	private PopupWindow mPopBookstoreMenu;
	private View mLinearLayout;
	private ProgressBar pbLoadUrl;
	private LinearLayout web_content_l;
	/**
	 * Reading position taken from the stored online-book record by queryChapterId and handed to
	 * each BookFreeRead that bookFreeRead or HandlerUpdateSimpleChapter creates.
	 */
	private long progressPosition;
	private Dialog pdLoadingDialog;
	/**
	 * String flags passed in by the page. "1" in mIsTotal turns on whole-book purchase handling;
	 * mIsFreeChap matters only when mIsTotal is "1", where "1" routes the chapter through
	 * bookDownloadTotalChapterItem. Any mIsTotal other than "0" or "1" makes bookChapterFreeRead
	 * do nothing.
	 */
	private String mIsTotal = "0";
	private String mIsFreeChap = "0";

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down events are consumed here and never passed to super; all other keys and the
		// back key-up go through normal dispatch. From the splash screen back always opens
		// HomeFramentActivity and finishes; from a notification, or otherwise, it steps back in
		// the page history when there is any and finishes when there is none.
		boolean handle = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (fromSplash) {
				Intent intent = new Intent(this, HomeFramentActivity.class);
				this.startActivity(intent);
				this.finish();
			} else if(isFromNotify) {
				if (web_content_data.canGoBack()) {
					String url = web_content_data.getUrl();
					// finish() only schedules the activity to close, so on the recharge record
					// pages the isGoBack flag and goBack below still run for this event.
					if(!TextUtils.isEmpty(url)&&(url.contains(HttpRequestUrl.SMS_RECHARGE_RECORD_URL) || url.contains(HttpRequestUrl.ZFB_RECHARGE_RECORD_URL))) {
						this.finish();
					}
					// Tells LoadWebViewClient.onPageStarted that the next page start comes from
					// this back step.
					isGoBack = true;
					web_content_data.goBack();
				} else {
					BaseWebViewActivity.this.finish();

				}
			} else if (web_content_data.canGoBack()) {
				web_content_data.goBack();
			} else {
				this.finish();
			}
			handle = true;
		} else {
			handle = super.dispatchKeyEvent(event);
		}
		return handle;
	}

	/**
	 * Does not call super or navigate itself: for the splash and notification launches it rebinds
	 * the title bar's left button with the same handlers onCreate installs, and in any other case
	 * it does nothing.
	 */
	@Override
	public void onBackPressed() {

		if (fromSplash) {
			this.findViewById(R.id.title_left).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BaseWebViewActivity.this,HomeFramentActivity.class);
							BaseWebViewActivity.this.startActivity(intent);
							BaseWebViewActivity.this.finish();
						}
					});
		} else if(isFromNotify){
			this.findViewById(R.id.title_left).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (web_content_data.canGoBack()) {
								String url = web_content_data.getUrl();
								if(!TextUtils.isEmpty(url)&&(url.contains(HttpRequestUrl.SMS_RECHARGE_RECORD_URL) || url.contains(HttpRequestUrl.ZFB_RECHARGE_RECORD_URL))) {
									BaseWebViewActivity.this.finish();
								}
								isGoBack = true;
								web_content_data.goBack();
							} else{
								BaseWebViewActivity.this.finish();
							}
						}
					});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, because the framework rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The WeChat and QQ handles created here are used later by send2Weichat, send2WeixinFriend
		// and the QQ share rows.
		initWeichat();
		initQQ();
		
		AppManager.getAppManager().addActivity(this);
		// mContext is assigned before isLogin() because isLogin reads the stored login values
		// through it.
		mContext = BaseWebViewActivity.this;
		isLogin();
		setContentView(R.layout.base_web_layout);
		web_content_l = (LinearLayout) this.findViewById(R.id.web_content_l);
		// The title container is hidden by default and shown only for splash and notification
		// launches, whose left button gets its own exit behaviour below.
		web_content_l.setVisibility(View.GONE);
		isFromNotify = getIntent().getBooleanExtra("fromNotify", false);
		fromSplash = getIntent().getBooleanExtra("fromSplash", false);
		if (fromSplash) {
			web_content_l.setVisibility(View.VISIBLE);
			this.findViewById(R.id.title_left).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(BaseWebViewActivity.this,HomeFramentActivity.class);
							BaseWebViewActivity.this.startActivity(intent);
							BaseWebViewActivity.this.finish();
						}
					});
		} else if (isFromNotify) {
			web_content_l.setVisibility(View.VISIBLE);
			this.findViewById(R.id.title_left).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (web_content_data.canGoBack()) {
								String url = web_content_data.getUrl();
								if(!TextUtils.isEmpty(url)&&(url.contains(HttpRequestUrl.SMS_RECHARGE_RECORD_URL) || url.contains(HttpRequestUrl.ZFB_RECHARGE_RECORD_URL))) {
									BaseWebViewActivity.this.finish();
								}
								isGoBack = true;
								web_content_data.goBack();
							} else{
								BaseWebViewActivity.this.finish();
							}
						}
					});
		}
		
		title_name = (TextView) findViewById(R.id.title_edit);
		pbLoadUrl = (ProgressBar) findViewById(R.id.pbLoadUrl);
		web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
		// baseUrl may be missing; the page then stays blank, since loadWebData is called only for
		// a non-empty url. notifyParam, when present, is appended to every url that loadWebData
		// builds.
		url = getIntent().getStringExtra("baseUrl");
		notifyParam = getIntent().getStringExtra("notifyParam");

		LogUtil.e("reader", "BaseWebViewActivity loadurl is " + url);
		// Settings and the bridge are installed before the first loadUrl, so the first page
		// already has JavaScript enabled and the JsListener object available.
		initWebSettings();
		initWebListener();

		if(!TextUtils.isEmpty(url)) {
			loadWebData(url, null);
		}
		// The bookstore menu popup is built once here; onMenuOpened only toggles it.
		initPopBookStoreMenu();
	}

	/**
	 * 初始化menu
	 * 
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true allows the options menu; its content comes from onPrepareOptionsMenu.
		return true;
	}
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Shows or hides the custom popup instead, and returning false keeps the system menu panel
		// from opening.
		showPopBookStoreMenu();
		return false;
	}

	/**
	 * menu点击的回应事件
	 * 
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Adds an item titled menu each time the menu is prepared, so the menu has an entry and
		// onMenuOpened can fire.
		menu.add("menu");
		return super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state is re-read on every resume so the bridge's login checks see a login or
		// logout made on another screen. The receiver registered here is paired with the
		// unregister in onStop.
		isLogin();
		dismissLoadingDialog();
		regitsterBroadCast();

	}

	@Override
	protected void onStop() {
		// Any exception is swallowed, including the one unregisterReceiver throws when the
		// receiver is not registered, so onStop always reaches super.onStop().
		try {
			dismissLoadingDialog();
			unregisterReceiver(messageBroadcast);

		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops any page load still in progress before the activity is destroyed.
		web_content_data.stopLoading();
		super.onDestroy();
	}

	/**
	 * Configures the WebView: JavaScript on and allowed to open windows, normal layout without a
	 * wide viewport, utf-8 as the default text encoding, caches and history cleared, and a
	 * WebViewClient that swaps in the error page when offline. The LoadWebChromeClient set here
	 * drives the title bar and the progress bar.
	 */
	void initWebSettings() {

		web_content_data.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);

		web_content_data.getSettings().setJavaScriptEnabled(true);
		// 增加一个chrome client
		web_content_data.setWebChromeClient(new LoadWebChromeClient());
		web_content_data.getSettings().setJavaScriptEnabled(true);
		web_content_data.getSettings().setUseWideViewPort(false);
		web_content_data.getSettings().setLoadWithOverviewMode(true);
		
		web_content_data.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		web_content_data.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// 设置编码
		web_content_data.getSettings().setDefaultTextEncodingName("utf-8");
		web_content_data.getSettings().setAppCacheEnabled(true);
		// 0 is WebSettings.LOAD_NORMAL. clearCache(true) also removes the cached files on disk, so
		// each creation of this activity starts without cached pages.
		web_content_data.getSettings().setCacheMode(0);
		web_content_data.clearCache(true);
		web_content_data.clearHistory();
		web_content_data.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the url. Offline, the load is
				// blocked and the error page shown; online, CommonUtil.openOtherSite decides
				// first, and when it returns false the base class result, false, lets the WebView
				// follow the link itself.
				boolean should = true;
				if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
					loadErrorPage();
				} else {
					hidErrorPage();
					should = CommonUtil.openOtherSite(mContext, url) || super.shouldOverrideUrlLoading(view, url);
				}
				return should;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error replaces the page with the error layout; its retry button reloads
				// the current url.
				loadErrorPage();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checked again at page start because loads such as the first loadUrl or a reload
				// do not pass through shouldOverrideUrlLoading.
				if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
					loadErrorPage();
				} else {
					hidErrorPage();
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		// Lets the WebView store and send the cookies that the loaded pages set.
		CookieManager.getInstance().setAcceptCookie(true);
	}
	
	void initWebListener() {
		// Exposes a JsListener instance to page scripts under the name JsListener. The instance is
		// created here on the main thread, so its handlerLink posts back to the main thread.
		web_content_data.addJavascriptInterface(new JsListener(), "JsListener");
	}
	
	/**
	 * Shows the error layout in place of the WebView and rebinds its two buttons on every call:
	 * retry clears the view and reloads the current url, and the other button opens the bookshelf
	 * and closes this screen. hidErrorPage reverses only the two visibility changes.
	 */
	void loadErrorPage() {
		findViewById(R.id.llError).setVisibility(View.VISIBLE);
		
		findViewById(R.id.llError).findViewById(R.id.btnRetry).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				web_content_data.clearView();
				web_content_data.reload();
			}
		});

		findViewById(R.id.llError).findViewById(R.id.btnGo2BookShelf).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.getInstance().go2BookShelf();
				finish();
			}
		});
		
		findViewById(R.id.web_content_data).setVisibility(View.GONE);
	}
	
	void hidErrorPage() {
		findViewById(R.id.llError).setVisibility(View.GONE);
		findViewById(R.id.web_content_data).setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the screen density to a default zoom: low density gives CLOSE, medium MEDIUM and high
	 * FAR, while any other density, such as 320 dpi, keeps the MEDIUM default. For example a
	 * densityDpi of 240, DENSITY_HIGH, selects FAR.
	 */
	void setZoomDensity() {
		int density = getResources().getDisplayMetrics().densityDpi;
	    WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	    switch (density) {
	        case DisplayMetrics.DENSITY_LOW:
	            zoomDensity = WebSettings.ZoomDensity.CLOSE;
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
	            break;
	        case DisplayMetrics.DENSITY_HIGH:
	            zoomDensity = WebSettings.ZoomDensity.FAR;
	            break;
	    }
	    web_content_data.getSettings().setDefaultZoom(zoomDensity);
	  }
	
	/*
	 * 
	 * 
	 * 加载页面
	 */
	void loadWebData(String url, String params) {
		// Without params, the stored user_id is added after ? or &, depending on whether url
		// already has a query; with params, they are appended as given, after a ? only when url
		// has none, so params for a url that has a query must begin with &. webPage_ver,
		// notifyParam when set, gpid and cver always follow with &. Example: page with no params
		// becomes page?user_id=U&webPage_ver=2.0&gpid=G&cver=C. url must not be null.
		String tempUrl = "";
		if(TextUtils.isEmpty(params)) {
			if(url.contains("?")) {
				tempUrl = url + "&user_id="+getUserID();
			} else {
				tempUrl = url + "?user_id="+getUserID();
			}
		} else {
			if(url.contains("?")){
				tempUrl =  url+params;
			} else {
				tempUrl =  url+"?"+params;
			}
		}
		tempUrl = tempUrl+ "&webPage_ver=2.0";
		if(!TextUtils.isEmpty(notifyParam)){
			tempUrl = tempUrl+ "&notifyParam=" + notifyParam;
		}
		tempUrl = tempUrl+"&gpid="+CommonUtil.getMetaValue(mContext, "KONGAD_APPKEY");
		tempUrl = tempUrl+"&cver="+CommonUtil.getCverInfo(mContext);
		LogUtil.e("reader", "B-url : " + tempUrl);
		web_content_data.loadUrl(tempUrl);
	}

	private String getUserID() {
		return StorageUtils.getUserLoginInfo(mContext, "user_id");
	}

	/**
	 * Ignores url and returns the title of the page currently shown, as last reported by
	 * onReceivedTitle; it is null before any title arrives.
	 */
	private String getWebTitleName(String url) {
				
		return webTitle;
	}

	/**
	 * True only for a non-empty url that contains pay.do.
	 */
	private boolean getWebPayUrl(String url) {
		return !TextUtils.isEmpty(url) && url.contains("pay.do");
	}

	/**
	 * Returns -1 for every url, so the > 400 checks in LoadWebViewClient always take the normal
	 * path.
	 */
	private int getRespStatus(String url) {
		return -1;
	}

	/**
	 * Takes the url as its first parameter and passes a non-empty one to loadWebData with no extra
	 * params; its result is always null and its other hooks do nothing.
	 */
	class LoadWebViewTask extends AsyncTask<String, String, Integer> {
		private Context context;

		LoadWebViewTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			String url = params[0];
			if (!TextUtils.isEmpty(url)) {
				loadWebData(url, null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}
	}

	// 设置回退
	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with page history steps back in the WebView and consumes the key. Any other key, or
		// back with no history, goes to super, after first opening HomeFramentActivity and
		// finishing when launched from the splash screen, whatever the key.
		boolean handle = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& web_content_data.canGoBack()) { // 表示按返回键
			// 时的操作
			web_content_data.goBack();
			handle = true;
		} else {
			if(fromSplash){
				Intent intent = new Intent(this, HomeFramentActivity.class);
				this.startActivity(intent);
				this.finish();
			}
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	/**
	 * Bridge object called by page scripts. Its calls arrive on a WebView background thread, so
	 * the methods that touch views, dialogs or the download helpers post a Runnable to h or
	 * handlerLink, both bound to the main looper, while the simpler ones start an activity
	 * directly. Its own mBookCollectRead hides the activity's field of the same name inside this
	 * class.
	 */
	final class JsListener {
		private BookDownLoadRead mBookDownLoadRead;
		private BookCollectRead mBookCollectRead;
		
		final Handler handlerLink = new Handler();
		String phonenumber = "";
		
		/**
		 * Also callable from script, returning the bridge's name.
		 */
		@Override
		@JavascriptInterface
		public String toString() { return "JsListener"; }
		
		/**
		 * Opens bookId for free reading at chapterId. A BookUpdateReader picks one of three cases:
		 * no stored online record, where the chapter list is always downloaded first; a record
		 * that isBookOnlineType rejects, where the list is downloaded only when
		 * checkChpaterDownLoad reports it missing; otherwise checkOnlineChapterUpdate runs and
		 * HandlerUpdateSimpleChapter finishes with message 1 or 2. chapterId must be numeric,
		 * since Integer.valueOf parses it, which queryChapterId guarantees.
		 */
		private void bookFreeRead(){
			LogUtil.e("reader", "bookFreeRead.....");
			BookUpdateReader mBookUpdateReader = new BookUpdateReader();
			mBookUpdateReader.init(mContext, bookId);
			// The handler is attached before the checks because checkOnlineChapterUpdate in the
			// last branch reports through it.
			mBookUpdateReader.setmHandler(new HandlerUpdateSimpleChapter(mBookUpdateReader));
			if (mBookUpdateReader.isBookOnlineNull(bookId)) {
				mBookFreeRead = new BookFreeRead();
				mBookFreeRead.init(BaseWebViewActivity.this, bookId);
				mBookFreeRead.setChapId(chapterId);
				if ("1".equals(mIsTotal)) {
					mBookFreeRead.setChapTotalBuy(true);
				}
				mBookFreeRead.setProgressPosition(progressPosition);
				String phonenumber;
				// A phone number that is not stored is sent as an empty string; the other download
				// paths below do the same.
				if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
					phonenumber = "";
				} else {
					phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");
				}
				String type = "1";
				String downloadtype = BusinessUtil.read_book_downloadtype[0];
				mBookFreeRead.mkBookdir();
				mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
						+ "bookId=" + bookId);				
				mBookFreeRead.setJump2Activity(true);				
				// The chapter content is read for every chapter in this branch, but only chapter 1
				// uses it, through freeDownload; any other chapter goes through preDownLoad with
				// its id.
				String str = mBookFreeRead.getChapterContent(bookId,Integer.valueOf(chapterId));
				if(chapterId.equals("1")){
					mBookFreeRead.freeDownload(phonenumber, bookId, str, type,
							downloadtype);
				}else
					mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId,
						type, downloadtype);
				// The dialog is closed later by the load-over broadcast, by onPageFinished or by
				// onResume.
				showLoadingDialog("正在加载");
			} else if (!mBookUpdateReader.isBookOnlineType(bookId)) {
				mBookFreeRead = new BookFreeRead();
				mBookFreeRead.init(BaseWebViewActivity.this, bookId);
				mBookFreeRead.setChapId(chapterId);
				if ("1".equals(mIsTotal)) {
					mBookFreeRead.setChapTotalBuy(true);
				}
				mBookFreeRead.setProgressPosition(progressPosition);
				String phonenumber;
				if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
					phonenumber = "";
				} else {
					phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");
				}
				String type = "1";
				String downloadtype = BusinessUtil.read_book_downloadtype[0];
				if (!mBookFreeRead.checkChpaterDownLoad()) {
					mBookFreeRead.mkBookdir();
					mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
							+ "bookId=" + bookId);
				}			
				mBookFreeRead.setJump2Activity(true);
				// Here chapter 1 is passed to preDownLoad with its content in the chapter
				// argument, while any other chapter passes its id.
				if(chapterId.equals("1")){
					mBookFreeRead.preDownLoad(phonenumber, bookId, mBookFreeRead.getChapterContent(bookId,Integer.valueOf(chapterId)), type,
						downloadtype);
				}else
					mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId,
						type, downloadtype);
				showLoadingDialog("正在加载");
			} else {
				mBookUpdateReader.checkOnlineChapterUpdate(bookId);
			}
		}

		/**
		 * Reads one chosen chapter. mIsTotal "0" downloads it as a single chapter; "1" with
		 * mIsFreeChap "1" hands off to bookDownloadTotalChapterItem, and "1" otherwise downloads
		 * the chapter with whole-book purchase set. In both download branches the chapter list is
		 * fetched only when checkChpaterDownLoad reports it absent.
		 */
		private void bookChapterFreeRead() {
			if("0".equals(mIsTotal)) {
				mBookFreeRead = new BookFreeRead();
				mBookFreeRead.init(BaseWebViewActivity.this, bookId);
				mBookFreeRead.setChapId(chapterId);
				mBookFreeRead.setAutoVis(true);
				String phonenumber;
				if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
					phonenumber = "";
				} else {
					phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");
				}
				String type = "1";
				String downloadtype = BusinessUtil.read_book_downloadtype[0];
				if (!mBookFreeRead.checkChpaterDownLoad()) {
					mBookFreeRead.mkBookdir();
					mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
							+ "bookId=" + bookId);
				}
				mBookFreeRead.setJump2Activity(true);
				mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type, downloadtype);
				showLoadingDialog("正在加载");
			} else if("1".equals(mIsTotal)) {
				if("1".equals(mIsFreeChap)) {
					bookDownloadTotalChapterItem();
				} else {
					mBookFreeRead = new BookFreeRead();
					mBookFreeRead.init(BaseWebViewActivity.this, bookId);
					mBookFreeRead.setChapId(chapterId);
					mBookFreeRead.setAutoVis(true);
					mBookFreeRead.setChapTotalBuy(true);
					String phonenumber = StorageUtils.getUserLoginInfo(
							mContext, "user_phoneNumber") == null ? ""
							: StorageUtils.getUserLoginInfo(mContext,
									"user_phoneNumber");
					String type = "1";
					String downloadtype = BusinessUtil.read_book_downloadtype[0];
					if (!mBookFreeRead.checkChpaterDownLoad()) {
						mBookFreeRead.mkBookdir();
						mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
								+ "bookId=" + bookId);
					}
					mBookFreeRead.setJump2Activity(true);
					mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId,
							type, downloadtype);
					showLoadingDialog("正在加载");
				}
			}
			
		}
		
		/**
		 * Leads to the chapter download page for bookId. A logged-out user gets ShowDialogActivity
		 * instead. Logged in, when checkDownLoad returns false the chapter list and book info are
		 * requested straight away; otherwise a BookUpdateReader chooses between the same requests,
		 * an online update check answered through HandlerUpdateChapter, or going directly to the
		 * download page.
		 */
		private void bookDownloadChapter() {
			mBookDownLoadRead = new BookDownLoadRead();
			mBookDownLoadRead.init(BaseWebViewActivity.this, bookId);
			// setType reads the activity's type field, set by on_downLoad; the local type declared
			// further down shadows it only from that point on.
			mBookDownLoadRead.setType(type);
			mBookDownLoadRead.setToDownloadPage(true);

			String phonenumber = "";
			if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
				phonenumber = "";
			} else {
				phonenumber = StorageUtils.getUserLoginInfo(mContext,
						"user_phoneNumber");
			}

			String type = "1";
			String downloadtype = BusinessUtil.read_book_downloadtype[0];
			
			if (BusinessUtil.isLogin(mContext)) {
				
				if (!mBookDownLoadRead.checkDownLoad()) {	
					mBookDownLoadRead.mkBookdir();
					mBookDownLoadRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
							+ "bookId=" + bookId);
					mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1", type, downloadtype);
					
					showLoadingDialog("正在加载");
				} else {
					BookUpdateReader mBookUpdateReader = new BookUpdateReader();
					mBookUpdateReader.init(mContext, bookId);
					mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
					if(mBookUpdateReader.isBookOnlineNull(bookId)) {
						mBookDownLoadRead.mkBookdir();
						mBookDownLoadRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
								+ "bookId=" + bookId);
						mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1",
								type, downloadtype);
						showLoadingDialog("正在加载");
					} else if (mBookUpdateReader.isBookOnlineType(bookId)) {
						showLoadingDialog("正在加载");
						mBookUpdateReader.checkOnlineChapterUpdate(bookId);
					} else {						
						mBookDownLoadRead.toDownloadPage();
					}
				}
			} else {
				Intent mIntent = new Intent(BaseWebViewActivity.this, ShowDialogActivity.class);
				startActivity(mIntent);
			}
		}
		
		private void bookDownloadTotalChapterPre() {
			// Calls dialogExit directly on a new ConfimDialog, so the whole-book download starts
			// without showing any prompt.
			new ConfimDialog().dialogExit();
		}
		
		class ConfimDialog implements DialogsInterface {

			@Override
			public void dialogExit() {
				bookDownloadTotalChapter();
			}
			
		}
		
		/**
		 * Downloads the whole book: type and downloadtype are both "2" and the chapter id is
		 * empty. The helper gets its handlerDownload only when logged in; otherwise
		 * ShowDialogActivity is shown and nothing is requested. As in bookDownloadChapter, setType
		 * receives the activity's type field before the local one shadows it.
		 */
		private void bookDownloadTotalChapter() {    
			
			mBookDownLoadRead = new BookDownLoadRead();
			mBookDownLoadRead.init(BaseWebViewActivity.this, bookId);
			mBookDownLoadRead.setType(type);
			mBookDownLoadRead.setHint(true);
			mBookDownLoadRead.setTotal(true);

			String phonenumber = "";
			if (BusinessUtil.isLogin(mContext)) {
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
					phonenumber = "";
				} else {
					phonenumber = StorageUtils.getUserLoginInfo(mContext,
							"user_phoneNumber");
				}

				String type = "2";
				String downloadtype = "2";
				mBookDownLoadRead.preDownLoad(phonenumber, bookId, "", type,
						downloadtype);
			} else {
				Intent mIntent = new Intent(BaseWebViewActivity.this, ShowDialogActivity.class);
				startActivity(mIntent);
			}
		}
		
		/**
		 * Same whole-book request as bookDownloadTotalChapter, but tied to chapterId with
		 * whole-book purchase and a jump to the reading screen set, and without the hint flag.
		 */
		private void bookDownloadTotalChapterItem() {
			mBookDownLoadRead = new BookDownLoadRead();
			mBookDownLoadRead.init(BaseWebViewActivity.this, bookId);
			mBookDownLoadRead.setType(type);
			mBookDownLoadRead.setTotal(true);
			mBookDownLoadRead.setChapId(chapterId);
			mBookDownLoadRead.setChapTotalBuy(true);
			mBookDownLoadRead.setJump2Activity(true);

			if (BusinessUtil.isLogin(mContext)) {
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "": StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
				String type = "2";
				String downloadtype = "2";
				mBookDownLoadRead.preDownLoad(phonenumber, bookId, "", type,
						downloadtype);
			} else {
				Intent mIntent = new Intent(BaseWebViewActivity.this, ShowDialogActivity.class);
				startActivity(mIntent);
			}
		}

		/**
		 * Adds bookId to the shelf starting at chapter 1 through the bridge's own
		 * mBookCollectRead: a book already on the shelf only gets a toast, otherwise its directory
		 * is made, chapter 1 requested and the loading dialog shown.
		 */
		private void bookCollectRead() {
			mBookCollectRead = new BookCollectRead();
			mBookCollectRead.init(BaseWebViewActivity.this, bookId);
			mBookCollectRead.setChapId("1");
			String phonenumber = "";
			if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
				phonenumber = "";
			} else {
				phonenumber = StorageUtils.getUserLoginInfo(mContext,
						"user_phoneNumber");
			}
			String type = "1";
			String downloadtype = BusinessUtil.read_book_downloadtype[0];
			if (mBookCollectRead.isBookShelfItemEx()) {
				Toast.makeText(mContext, "已经收藏",
						Toast.LENGTH_LONG).show();
			} else {
				mBookCollectRead.mkBookdir();
				mBookCollectRead.preDownLoad(phonenumber, bookId, "1",
						type, downloadtype);
				showLoadingDialog("正在加载");
			}
		}
		/**
		 * @desc : 免费阅读
		 */
		public void on_freeRead(String mBookId, String isTotal) {
			// bookId and mIsTotal are stored on the calling thread; the chapter lookup and
			// download run in the Runnable posted to the main thread, and only when
			// CommonUtil.doubleClick() returns true.
			bookId = mBookId;
			mIsTotal = isTotal;
			h.post(new Runnable() {
				@Override
				public void run() {
					if(CommonUtil.doubleClick()) {
						chapterId = queryChapterId(mBookId);
						bookFreeRead();
					}
				}
			});
		}

		/**
		 * Returns the chapter after the stored chapterIndex, as a string, and copies the stored
		 * reading position into progressPosition; a stored index of 4, for example, gives "5".
		 * With no stored record it returns "1" and leaves progressPosition unchanged.
		 */
		private String queryChapterId(String bookId) {
			DaoColumn mDaoColumn = new DaoColumn(mContext, BookOnlineColumn.class);
			BookOnlineColumn mBookOnlineColumn = mDaoColumn
					.<BookOnlineColumn> queryByOnlineId(bookId);
			String s = "1";
			if (mBookOnlineColumn != null) {
				progressPosition = mBookOnlineColumn.getProgressPosition();
				int chapterIndex = mBookOnlineColumn.getChapterIndex();
				chapterIndex += 1;
				s = String.valueOf(chapterIndex);
			} 
			return s;
		}
		
		/**
		 * @desc : 免费某一章
		 */
		public void on_freeRead(String mBookId, String mChapter, String isTotal, String isFreeChap) {
			// All four values are stored before posting, and the Runnable reads them from the
			// fields when it runs, so a later call made before then replaces them.
			bookId = mBookId;
			chapterId = mChapter;
			mIsTotal = isTotal;
			mIsFreeChap = isFreeChap;
			h.post(new Runnable() {
				@Override
				public void run() {
					bookChapterFreeRead();
				}
			});
		}

		/**
		 * @desc : 下载章节、全本
		 */
		public void on_downLoad(String mBookId , String mType) {
			// Only "3", a chapter download, and "2", the whole book, start anything; any other
			// type is still stored in the type field.
			bookId = mBookId;
			type = mType;
			h.post(new Runnable() {
				@Override
				public void run() {
					
					if ("3".equalsIgnoreCase(mType)) { // 下载章节
						bookDownloadChapter();
					} else if ("2".equalsIgnoreCase(mType)) { // 下载全本
						bookDownloadTotalChapterPre();
					}
					
				}
			});
		}

		/**
		 * @desc : 收藏
		 */
		public void on_collect(String mBookId) {
			bookId = mBookId;
			h.post(new Runnable() {
				@Override
				public void run() {
					bookCollectRead();
				}
			});
		}
		
		/**
		 * @desc : 我的书架
		 */
		@JavascriptInterface
		public void on_bookshelf() {
			// Closes this screen, closes the home sliding menu when it is showing, and selects tab
			// 0 of the home pager; on_bookstore, on_bookCategory and on_bookPersonal do the same
			// for tabs 1, 2 and 3. The static fields may be null, so each is checked first.
			handlerLink.post(new Runnable() {
				@Override
				public void run() {
					BaseWebViewActivity.this.finish();
					if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()) {
						HomeFramentActivity.sm.toggle();
					}
					if(ContentFragment.mPager != null){
						ContentFragment.mPager.setCurrentItem(0);
					}
					
				}
			});
		}
		
		/**
		 * @desc : 书店
		 */
		@JavascriptInterface
		public void on_bookstore() {
			handlerLink.post(new Runnable() {
				@Override
				public void run() {
					BaseWebViewActivity.this.finish();
					if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()) {
						HomeFramentActivity.sm.toggle();
					}
					if(ContentFragment.mPager != null) {
						ContentFragment.mPager.setCurrentItem(1);
					}
				}
			});
		}
		/**
		 * @desc : 书籍分类
		 */
		@JavascriptInterface
		public void on_bookCategory() {
			handlerLink.post(new Runnable() {
				@Override
				public void run() {
					BaseWebViewActivity.this.finish();
					if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()) {
						HomeFramentActivity.sm.toggle();
					}
					if(ContentFragment.mPager != null) {
						ContentFragment.mPager.setCurrentItem(2);
					}
				}
			});
		}
		
		/**
		 * @desc : 个人中心
		 */
		@JavascriptInterface
		public void on_bookPersonal() {
			handlerLink.post(new Runnable() {
				@Override
				public void run() {
					BaseWebViewActivity.this.finish();
					if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()) {
						HomeFramentActivity.sm.toggle();
					}
					if(ContentFragment.mPager != null) {
						ContentFragment.mPager.setCurrentItem(3);
					}
				}
			});
		}
		
		/**
		 * @desc : 绑定手机号
		 */
		@JavascriptInterface
		public void on_bindPhone() {
			handlerLink.post(new Runnable() {
				@Override
				public void run() {
					// Posted so the login and binding checks and their startActivity run on the
					// main thread.
					onClick_Binding_Event();
				}
			});
		}
		
		/**
		 * @desc : 书籍详情
		 */
		@JavascriptInterface
		public void on_bookinfo(String bookId) {
			// BookStoreHelper builds the intent; this method and the similar on_book* ones start
			// it straight from the bridge call without posting.
			mContext.startActivity(BookStoreHelper.getInstance().detail(mContext,bookId));
		}
		
		@JavascriptInterface
		public void on_bookchannel(String channelId) {
			mContext.startActivity(BookStoreHelper.getInstance().channel(mContext,channelId));
		}
		
		@JavascriptInterface
		public void on_bookspecialinfo(String specialId) {
			mContext.startActivity(BookStoreHelper.getInstance().topic(mContext,specialId));
		}
		/**
		 * 免费专题列表
		 */
		@JavascriptInterface
		public void on_bookspeciallist() {
			Intent mIntent = new Intent(mContext,BookTopicList.class);
			mContext.startActivity(mIntent);
		}
		
		@JavascriptInterface
		public void on_booksearch() {
			mContext.startActivity(BookStoreHelper.getInstance().search(mContext));
		}
		
		@JavascriptInterface
		public void on_bookspecialprice() {
			mContext.startActivity(BookStoreHelper.getInstance().sale(mContext));
		}
		
		@JavascriptInterface
		public void on_booklabel(String labelId) {
			mContext.startActivity(BookStoreHelper.getInstance().category(mContext,labelId));
		}
		
		@JavascriptInterface
		public void on_bookcommentlist(String bookId){
		 mContext.startActivity(BookStoreHelper.getInstance().comment(mContext, bookId));
		}
		
		@JavascriptInterface
		public void on_bookread(String bookId, String bookName, String author,int chapterIndex,int maxChapterIndex,boolean isChapTotalBuy,String bookCoverUrl,String des,String bookFreeStatus){
			// Records the book in the application with the values the page passed, then opens
			// TurnPageActivity for it, handing bookFreeStatus on unchanged as an extra.
			PocketreadingApplication pocketreadingApplication = (PocketreadingApplication) BaseWebViewActivity.this.getApplication();
			pocketreadingApplication.insertBook(bookId, bookName, author, chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, des);
			Intent intent=new Intent(BaseWebViewActivity.this.getApplicationContext(),TurnPageActivity.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("bookFreeStatus", bookFreeStatus);
			BaseWebViewActivity.this.startActivity(intent);
		}
		
		@JavascriptInterface
		public void on_bookrank(String param) {
			// Nothing is started when ranks() returns null.
			if(BookStoreHelper.getInstance().ranks(mContext) != null) {
				startActivity(BookStoreHelper.getInstance().ranks(mContext));
			}
		}
		
		@JavascriptInterface
		public void on_bookrankList(String rankId) {		
			Intent mIntent = new Intent(mContext,BookNewRankListActivity.class);
			mIntent.putExtra("rankId", rankId);
			mContext.startActivity(mIntent);
		}
		
		@JavascriptInterface
		public void on_bookmsg() {		
			// Login is read from storage on each call rather than from the isLogin field: an empty
			// or missing user_id opens the login screen, anything else the notification centre.
			boolean isLogin = !TextUtils.isEmpty(StorageUtils.getUserLoginInfo(mContext,"user_id"));
			
			if(!isLogin) {
				Intent mIntent = new Intent(mContext,BookLoginActivity.class);
				mContext.startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(mContext,NotificationCenterActivity.class);
				mContext.startActivity(mIntent);
			}
		}
		//反馈
		@JavascriptInterface
		public void on_bookfeedback() {
			startActivity(new Intent(mContext,FeedbackActivity.class));
		}
		
		@JavascriptInterface
		public void on_bookCollect(String mBookId , String maxChapterIndex,String mBookFreeStatus) {
			webBookCollectRead(mBookId,maxChapterIndex,mBookFreeStatus);
		}
		
		//云同步
		@JavascriptInterface
		public void on_cloudSynBook() {
			startActivity(new Intent(mContext,CloudSynBookActivity.class));
		}
		//关于我们
		@JavascriptInterface
		public void on_about() {
			startActivity(new Intent(mContext,AboutActivity.class));
		}
		//用户信息编辑
		@JavascriptInterface
		public void on_UserEdit() {
			startActivity(new Intent(mContext,BookUserEditActivity.class));
		}
		
		//昵称编辑
		@JavascriptInterface
		public void on_UserNicknameEdit() {
			Intent mIntentNickname = new Intent(mContext,BookUserNicknameEditActivity.class);
			// Started for a result, with request code 100.
			startActivityForResult(mIntentNickname, 100);
		}
		
		//充值记录
				@JavascriptInterface
				public void on_RechargeRecord() {

					// Uses the isLogin field as refreshed in onCreate and onResume, sending a
					// logged-out user to the login screen; on_ConsumeRecord, on_Recharge,
					// on_InviteReg and on_UpdatePassword follow the same rule.
					if (!isLogin) {
						Intent mIntent_ = new Intent(mContext,
								BookLoginActivity.class);
						mContext.startActivity(mIntent_);
					} else {

						Intent mIntent = new Intent(mContext,
								RechargeRecordPageActivity.class);
						mContext.startActivity(mIntent);
					}
				}
				
				//消费记录
				@JavascriptInterface
				public void on_ConsumeRecord() {

					if (!isLogin) {
						Intent mIntent_ = new Intent(mContext,
								BookLoginActivity.class);
						mContext.startActivity(mIntent_);
					} else {

						Intent mIntent = new Intent(mContext,
								ConsumePageActivity.class);
						mContext.startActivity(mIntent);
					}
				}
		/**
		 * 将签到状态设为已签到
		 */
		@JavascriptInterface
		public void checkIn() {
			LogUtil.e("BaseWebViewActivity", "checkIn()");
			// Written with commit, so the flag is stored before the call returns to the page; the
			// same checkIn preferences file also holds checkInLottery.
			SharedPreferences checkInPreferences = getSharedPreferences("checkIn", Context.MODE_PRIVATE);
			checkInPreferences.edit().putBoolean("checkIn", true).commit();
		}
		
		/**
		 * 将抽奖的状态设为已抽奖。
		 */
		@JavascriptInterface
		public void checkInLottery() {
			LogUtil.e("BaseWebViewActivity", "checkInLottery()");
			SharedPreferences checkInPreferences = getSharedPreferences("checkIn", Context.MODE_PRIVATE);
			checkInPreferences.edit().putBoolean("checkInLottery", true).commit();//签到抽奖标志
		}
		
		
		@JavascriptInterface
		public void shareActivity(String title, String des, String activityUrl, String iconUrl) {
			// The icon is cached under the portrait folder, named by the lowercase MD5 of iconUrl,
			// so the same url always maps to the same file: an existing file opens the share
			// dialog at once, otherwise loadActivityIcon downloads it first.
			String iconFileName = Md5Util.getMD5Str(iconUrl).toLowerCase();
			String activityImagPath = StorageUtils.FILE_ROOT+"/portrait/"+iconFileName+".jpg";
			
			File file = new File(activityImagPath);
			if(file.exists()) {
				showShare2WeichatDialog(title, activityImagPath, des, activityUrl);
			} else {
				loadActivityIcon(title, des, activityUrl, iconUrl);
			}
		}
		
		@JavascriptInterface
		public void on_Recharge() {

			if (!isLogin) {
				Intent mIntent_ = new Intent(mContext,BookLoginActivity.class);
				mContext.startActivity(mIntent_);
			} else {
				String phonenumber = "";
				if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
					phonenumber = "";
				} else {

					phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
				}

				String username = "";

				if (StorageUtils.getUserLoginInfo(mContext, "user_name") == null) {
					username = "";
				} else {

					username = StorageUtils.getUserLoginInfo(mContext,
							"user_name");
				}

				Intent mIntent_ = new Intent(mContext,
						RechargeWebViewActivity.class);
				// Phone number and user name default to empty strings when not stored; with no
				// phone and a user name n, for example, the url ends in mobilenumber=&user_name=n.
				String url = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber="
						+ phonenumber + "&user_name=" + username;
				mIntent_.putExtra("url", url);
				mIntent_.putExtra("title_name", mContext.getString(R.string.my_recharge));
				startActivity(mIntent_);
			}
		}
		
		@JavascriptInterface
		public void on_InviteReg() {

			if (!isLogin) {

				Intent mIntent = new Intent(mContext, BookLoginActivity.class);
				mContext.startActivity(mIntent);

			} else {

				Intent intent = new Intent(mContext,
						InviteRegActivity.class);
				startActivity(intent);
			}
		}
		
		//修改密码
		@JavascriptInterface	
		public void on_UpdatePassword() {

			if (!isLogin) {

				Intent mIntent = new Intent(mContext, BookLoginActivity.class);
				mContext.startActivity(mIntent);

			} else {
				Intent mIntentMima = new Intent(mContext,
						UpdatePasswordActivity.class);
				mContext.startActivity(mIntentMima);
			}
		}
		
		//找回密码
		@JavascriptInterface
		public void on_ForgotPassword() {
			Intent mIntentMima = new Intent(mContext,ForgotPasswordActivity.class);
			mContext.startActivity(mIntentMima);
		}
		
		//切换账号
		@JavascriptInterface
		public void on_ChangeUser() {
			Intent mIntentMima = new Intent(mContext,BookLoginActivity.class);
			mContext.startActivity(mIntentMima);
		}
		
		/**
		 * Receives the result of the checkOnlineChapterUpdate started in bookFreeRead. Message 1
		 * always makes the book directory and fetches the chapter list; message 2 does so only
		 * when checkChpaterDownLoad reports it missing. Both then request chapterId, passing
		 * chapter 1's content in place of its id, and show the loading dialog; other codes are
		 * ignored. bookId, chapterId, mIsTotal and progressPosition are read when the message is
		 * handled, not when the handler was made.
		 */
		class HandlerUpdateSimpleChapter extends Handler{
			private BookUpdateReader mBookUpdateReader;
			/**
			 * Overwritten on each handled message before use.
			 */
			private String phonenumber ;
			private String type;
			private String downloadtype;
			public HandlerUpdateSimpleChapter(BookUpdateReader bookUpdateReader) {
				mBookUpdateReader = bookUpdateReader;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					mBookFreeRead = new BookFreeRead();
					mBookFreeRead.init(BaseWebViewActivity.this, bookId);
					mBookFreeRead.setChapId(chapterId);
					if ("1".equals(mIsTotal)) {
						mBookFreeRead.setChapTotalBuy(true);
					}
					mBookFreeRead.setProgressPosition(progressPosition);
					if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
						phonenumber = "";
					} else {
						phonenumber = StorageUtils.getUserLoginInfo(mContext,
								"user_phoneNumber");
					}
					type = "1";
					downloadtype = BusinessUtil.read_book_downloadtype[0];
					mBookFreeRead.mkBookdir();
					mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
							+ "bookId=" + bookId);				
					mBookFreeRead.setJump2Activity(true);
					if(chapterId.equals("1")){
						mBookFreeRead.preDownLoad(phonenumber, bookId, mBookFreeRead.getChapterContent(bookId,Integer.valueOf(chapterId)), type,
							downloadtype);
					}else
						mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId,
							type, downloadtype);					
					showLoadingDialog("正在加载");					
					break;
				case 2:
					mBookFreeRead = new BookFreeRead();
					mBookFreeRead.init(BaseWebViewActivity.this, bookId);
					mBookFreeRead.setChapId(chapterId);
					if ("1".equals(mIsTotal)) {
						mBookFreeRead.setChapTotalBuy(true);
					}
					mBookFreeRead.setProgressPosition(progressPosition);
					if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
						phonenumber = "";
					} else {
						phonenumber = StorageUtils.getUserLoginInfo(mContext,
								"user_phoneNumber");
					}
					type = "1";
					downloadtype = BusinessUtil.read_book_downloadtype[0];
					if (!mBookFreeRead.checkChpaterDownLoad()) {
						mBookFreeRead.mkBookdir();
						mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL
								+ "bookId=" + bookId);
					}			
					mBookFreeRead.setJump2Activity(true);
					if(chapterId.equals("1")){
						mBookFreeRead.preDownLoad(phonenumber, bookId, mBookFreeRead.getChapterContent(bookId,Integer.valueOf(chapterId)), type,
							downloadtype);
					}else
						mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId,
							type, downloadtype);					
					showLoadingDialog("正在加载");
					break;
				}
			}
		}
		
		/**
		 * Receives the update results for bookDownloadChapter and relies on the mBookDownLoadRead
		 * set there. Message 0 carries a zip path in obj: it is unpacked into the book's online
		 * folder, deleted, the shelf entries updated and the download page opened. Message 1
		 * downloads the chapter list, and message 2 closes the loading dialog and opens the
		 * download page.
		 */
		class HandlerUpdateChapter extends Handler{
			private BookUpdateReader mBookUpdateReader;
			
			public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
				mBookUpdateReader = bookUpdateReader;
			}

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					CommonUtil.getInstance().dismissLoadingDialog();
					String zipFileName = (String) msg.obj;
					try {
						CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reached after an IOException too, since the catch above only prints it.
					StorageUtils.delete(new File(zipFileName));
					mBookUpdateReader.updateOnlineBookShelfItems();
					mBookDownLoadRead.toDownloadPage();
					break;
				case 1:
					mBookUpdateReader.actionDownLoadChapter();
					break;
				case 2:
					CommonUtil.getInstance().dismissLoadingDialog();
					mBookDownLoadRead.toDownloadPage();
					break;
				}
			}
		}
	}

	/**
	 * js调用的WEBVIEW事件
	 * 
	 * 
	 */
	class LoadWebViewClient extends WebViewClient {
		/**
		 * Sends each followed link to a new PersonalWebViewActivity instead of loading it here,
		 * and coordinates the error page, the isGoBack flag and image blocking during loads;
		 * isUrlLoad is set when a link is handed off and cleared when a page finishes.
		 */
		private boolean isUrlLoad;
		private boolean init;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (CommonUtil.doubleClick()) {
				if (url.startsWith("kong://")) {
					url = url.replaceAll("kong://", "http://");
				}
				if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
					loadErrorPage();
				} else {
					if (getRespStatus(url) > 400) {
						loadErrorPage();
					} else {
						hidErrorPage();
						Intent mIntent = new Intent(mContext, PersonalWebViewActivity.class);
						mIntent.putExtra("url", url);
						// The title passed on is that of the page currently shown, not of the
						// target.
						String webTitleName = getWebTitleName(url);
						mIntent.putExtra("title_name", webTitleName);
						startActivity(mIntent);
						isUrlLoad = true;
					}
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			loadErrorPage();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
				loadErrorPage();
			} else {
				if (getRespStatus(url) > 400) {
					loadErrorPage();
				} else {
					// isGoBack is consumed by the first page start after a back step: if that page
					// is a pay.do page and more history exists, the WebView steps back once more
					// to pass over it.
					if(isGoBack) {
						if(!TextUtils.isEmpty(url)&&url.contains("pay.do")&& web_content_data.canGoBack()) {
							web_content_data.goBack();
						}
						isGoBack = false;
					}
					hidErrorPage();
					// Network images are blocked while the page loads and unblocked in
					// onPageFinished, so they are fetched only after the page has finished.
					web_content_data.getSettings().setBlockNetworkImage(true);
					super.onPageStarted(view, url, favicon);
				}
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			isUrlLoad = false;
			web_content_data.getSettings().setBlockNetworkImage(false);
			// Also closes any loading dialog opened by the bridge.
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onPageFinished(view, url);
		}
	}

	class LoadWebChromeClient extends WebChromeClient {

		@SuppressWarnings("unused")
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Stores the title for getWebTitleName and shows it in the title bar.
			webTitle = title;
			title_name.setText(webTitle);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Every progress step is broadcast with the current url. At 100 the bar is hidden;
			// below that it is made visible and set, so 40 shows the bar at 40 and a following 100
			// hides it.
			String url = view.getUrl();
			sendLoadProgressBroadcast(url, newProgress);
			if (newProgress == 100) {
				pbLoadUrl.setVisibility(View.GONE);
			} else {
				if (pbLoadUrl.getVisibility() == View.GONE) {
					pbLoadUrl.setVisibility(View.VISIBLE);
				}
				pbLoadUrl.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		private void sendLoadProgressBroadcast(String url, int newProgress) {
			Intent intent = new Intent();
			// Any receiver registered for this action gets progress as an int extra and url as a
			// string extra.
			intent.setAction("com.kongzhong.reader.web.load.progress");
			intent.putExtra("progress", newProgress);
			intent.putExtra("url", url);

			sendBroadcast(intent);
		}
	}

	/**
	 * Registered in onResume and unregistered in onStop, so it acts only between those calls: the
	 * load-over action closes the loading dialog and the money-failure action shows the
	 * insufficient-balance notice.
	 */
	private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.kongzhong.reader.load.over".equals(intent.getAction())) {
				dismissLoadingDialog();
			} else if ("com.kongzhong.reader.buyAndDown.money.faile"
					.equals(intent.getAction())) {
				CommonUtil.showMoneyNotEnough(mContext);
			}

		}
	};

	/**
	 * Reloads the current url; the refresh item in the bookstore menu calls it.
	 */
	protected void regreshPage() {
		web_content_data.reload();
	}
	
	private void regitsterBroadCast() {
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.kongzhong.reader.load.over");
		filter.addAction("com.kongzhong.reader.buyAndDown.money.faile");
		registerReceiver(messageBroadcast, filter);
	}
	private void showLoadingDialog(String message) {
		CommonUtil.getInstance().showLoadingDialog(message,BaseWebViewActivity.this,
				null);
	}
	
	private void dismissLoadingDialog() {
		CommonUtil.getInstance().dismissLoadingDialog();
	}
	/**
	 * Login state cached by isLogin(); read by the bridge's account actions and by
	 * onClick_Binding_Event.
	 */
	private boolean isLogin;
	
	/**
	 * Toggles the popup: an open menu is dismissed, a closed one is shown at the bottom over the
	 * WebView and made focusable.
	 */
	private void showPopBookStoreMenu() {
		if (mPopBookstoreMenu != null) {
			if (mPopBookstoreMenu.isShowing()) {
				mPopBookstoreMenu.dismiss();
			} else {
				mPopBookstoreMenu.showAtLocation((View) findViewById(R.id.web_content_data), Gravity.BOTTOM, 0, 0);
				mPopBookstoreMenu.setFocusable(true);
			}
		}
	}

	private void initPopBookStoreMenu() {
		mLinearLayout = View.inflate(this, R.layout.bookstore_menu, null);
		mPopBookstoreMenu = new PopupWindow(mLinearLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// A background is set together with outside touchability so that a touch outside the popup
		// can dismiss it.
		mPopBookstoreMenu.setBackgroundDrawable(new BitmapDrawable());
		mPopBookstoreMenu.setOutsideTouchable(true);
		mPopBookstoreMenu.setAnimationStyle(R.style.menushow);
		mPopBookstoreMenu.update();
		
		// Menu or back pressed while the popup is showing closes it and consumes the key.
		mLinearLayout.setOnKeyListener(new OnKeyListener(){ 
			@Override 
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handle = false;
				if ((keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK)
						&& mPopBookstoreMenu.isShowing()) {
					mPopBookstoreMenu.dismiss();// 这里写明模拟menu的PopupWindow退出就行
					handle = true;
				}
				return handle;
			}
			 
		});

		mLinearLayout.findViewById(R.id.llRefreshPage).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						regreshPage();
						mPopBookstoreMenu.dismiss();
					}
				});
		
	}

	/**
	 * A user counts as logged in when the stored user_id is non-null and non-empty;
	 * temp_phonenumber receives the stored user_name value, not a phone number key.
	 */
	private void isLogin() {
		temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
		temp_phonenumber = StorageUtils.getUserLoginInfo(mContext,
				"user_name");
		if (temp_userid != null && temp_userid.length() > 0) {
			isLogin =  true;
		} else {
			isLogin = false;
		}
		
	}
	
	/**
	 * Logged out opens the login screen. Logged in, a user_name equal to the user_id, ignoring
	 * case, opens BookRegActivity, and any other value opens BindPhonedActivity; both values come
	 * from the last isLogin() call.
	 */
	public void onClick_Binding_Event() {
		
		if (!isLogin) {
			Intent mIntentLogin = new Intent(mContext, BookLoginActivity.class);
			startActivity(mIntentLogin);
		} else {

			if (temp_phonenumber.equalsIgnoreCase(temp_userid)) {
				Intent mIntentReg = new Intent(mContext,
						BookRegActivity.class);
				startActivity(mIntentReg);
			} else {

				Intent mIntentBindPhone = new Intent(mContext,
						BindPhonedActivity.class);
				startActivity(mIntentBindPhone);
			}
		}
	}

	/**
	 * Collect action behind the bridge's on_bookCollect, using the activity's mBookCollectRead.
	 * Free status "3" clears whole-book purchase, "2" sets it, and any other value leaves the
	 * helper's default; unlike bookCollectRead it shows no loading dialog.
	 */
	private void webBookCollectRead(String mBookId,String maxChapterIndex,String mBookFreeStatus) {
		mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(mContext, mBookId);
		mBookCollectRead.setMaxChapterIndex(maxChapterIndex);
		if("3".equalsIgnoreCase(mBookFreeStatus)){
			mBookCollectRead.setChapTotalBuy(false);
		}else if("2".equalsIgnoreCase(mBookFreeStatus)){
			mBookCollectRead.setChapTotalBuy(true);
		}
		mBookCollectRead.setChapId("1");
		String phonenumber = "";
		if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null) {
			phonenumber = "";
		} else {
			phonenumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber");
		}
		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		if (mBookCollectRead.isBookShelfItemEx()) {
			Toast.makeText(mContext, "已经收藏",
					Toast.LENGTH_LONG).show();
		} else {
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber, mBookId, "1",
					type, downloadtype);
		}
	}
	
	/**
	 * WeChat API handle and app ids, created by initWeichat and initQQ in onCreate before any
	 * share can start.
	 */
	private IWXAPI api;
    private String weiChatAppID;
    private String qqAppID;
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    Dialog share2WeichatDialog;
	Tencent mTencent;
	
	/**
	 * Created when the activity is constructed on the main thread, so the Runnables the bridge
	 * posts to it run there; its handleMessage adds nothing to the default.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Opens the share dialog only when the icon file already exists; otherwise it does nothing.
	 */
	private void shareActivityByPlatform(String activityTitle, String activityImagPath, String activityDes, String activityUrl) {
		File file = new File(activityImagPath);
		if(file.exists()) { 
			showShare2WeichatDialog(activityTitle, activityImagPath, activityDes, activityUrl);
		}
	}
	
	private void loadActivityIcon(final String title,final String des,final String activityUrl,final String iconUrl) {
		// Downloads the icon on a new thread and caches it at the same path shareActivity checks,
		// then signals the Handler: 1 opens the share dialog with the cached file, -1 shows a
		// share-failed toast. The loading dialog is closed for either message.
		final String iconFileName = Md5Util.getMD5Str(iconUrl).toLowerCase();
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				CommonUtil.getInstance().dismissLoadingDialog();
				switch (msg.what) {
				case 1:
					showShare2WeichatDialog(title, StorageUtils.FILE_ROOT+"/portrait/"+iconFileName+".jpg", des, activityUrl);
					break;
				case -1:
					Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			};
		};
		CommonUtil.getInstance().showLoadingDialog("加载中...", BaseWebViewActivity.this,
				null, false);
		new Thread(){			
			@Override
			public void run() {
				
				try {
					
					LogUtil.e("startDownActivityIcon", "startDownActivityIcon:"+url);
					InputStream is;
					try {
						URL url = new URL(iconUrl);
						is = url.openStream();
						// A stream that does not decode gives a null bitmap; the exception from
						// compress then reaches the outer catch, which also sends -1.
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						
						File localPortraitDirFile = new File(StorageUtils.FILE_ROOT+"/portrait/");
						if(!localPortraitDirFile.exists()){
							localPortraitDirFile.mkdir();
						}
						
						File myCaptureFile = null;
						myCaptureFile = new File(StorageUtils.FILE_ROOT+"/portrait/"+iconFileName+".jpg");					
						
						// An existing file is overwritten by the FileOutputStream below; a missing
						// one is created first.
						if(myCaptureFile.exists()) {
							myCaptureFile.deleteOnExit();
						} else {
							myCaptureFile.createNewFile();
						}
						
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));

						// Saved as JPEG at quality 80, whatever the source format was.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

						bos.flush();

						bos.close();
						is.close();		
						
						handler.sendEmptyMessage(1);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
				
			}
		}.start();

		
	}
	
	/**
	 * The key comes from CommonUtil; the false argument to createWXAPI turns off the SDK's
	 * signature check.
	 */
	private void initWeichat() {
        weiChatAppID = CommonUtil.getInstance().getWeichatKey();
        api = WXAPIFactory.createWXAPI(this, weiChatAppID,false);
    }
	
	private void initQQ() {
		qqAppID = MetaDataUtil.getInstance().getQQAppID(this);
		mTencent = Tencent.createInstance(qqAppID, getApplicationContext());
	}
	
	/**
	 * Shares the activity page as a WeChat webpage message with title, description and a thumbnail
	 * read from the cached icon. The scene comes from the isTimeline field, so callers set it
	 * first, as send2Weixin and send2WeixinFriend do.
	 */
	public void send2Weichat(String activityTitle, String activityImagPath, String activityDes, String activityUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = activityUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = activityTitle;
        msg.description = activityDes;
        
        Bitmap thumb = ImageLoaderLocal.getLoacalBitmap(activityImagPath,80,100);
        msg.thumbData = WeichatUtil.bmpToByteArray(thumb,true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene =  isTimeline? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

	private String buildTransaction(final String type) {
		// Tags the request with the type followed by the current time in milliseconds, or the time
		// alone for a null type, so requests made at different milliseconds get different ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * getWXAppSupportAPI has to reach this value before send2WeixinFriend posts to the timeline.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	boolean isTimeline = false;
	/**
	 * Builds a fresh share sheet on every call, closing any one still open, because the field is
	 * nulled before the null check. WeChat rows are hidden when CommonUtil.isShowWeiXinShare() is
	 * false and the Tencent Weibo row is always hidden. The Weibo-style rows go through
	 * CommonUtil.showShare with text made of the url, a space and the description; the QQ rows use
	 * the Tencent SDK; the WeChat rows first check that the client is installed.
	 */
	private void showShare2WeichatDialog(final String activityTitle, final String activityImagPath, final String activityDes, final String activityUrl) {
    	isTimeline = false;
        if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
            share2WeichatDialog.dismiss();
        }
        share2WeichatDialog = null;
        if (share2WeichatDialog == null) {
        	 
            share2WeichatDialog = new Dialog(this, R.style.readerPopDialog);
            LinearLayout layout = (LinearLayout)((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_weichat_layout, null);
            if(!CommonUtil.getInstance().isShowWeiXinShare()) {
            	layout.findViewById(R.id.llWeixin).setVisibility(View.GONE);
            	layout.findViewById(R.id.llWeixinFriend).setVisibility(View.GONE);
            }
            layout.findViewById(R.id.llTencentWeibo).setVisibility(View.GONE);
            layout.findViewById(R.id.llSinaWeibo).setOnClickListener(new OnClickListener() { 
                @Override
                public void onClick(View v) {
                	
                	String title = activityTitle;
        			String text = activityUrl + " " + activityDes;
        			String imgUrl = "";
        			String imagPath = activityImagPath;
        			String platform = "SinaWeibo";
                	showShareLoading();
                	CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, BaseWebViewActivity.this);

                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing())
                        share2WeichatDialog.dismiss();
                }
            });
         
            layout.findViewById(R.id.llQQ).setOnClickListener(new OnClickListener() { 
                @Override
                public void onClick(View v) {
                	// The application's WeChat share type and book id are cleared before a QQ
                	// share.
                	PocketreadingApplication.mApp.weichatShareType = "";
                	PocketreadingApplication.mApp.weichatShareBookId = "";
        			final String title = activityTitle;
        			String shareURL = activityUrl;
        			final String text = activityDes;
        			
        			
        			if (share2WeichatDialog != null && share2WeichatDialog.isShowing())
        	               share2WeichatDialog.dismiss();
        			
        	        final Bundle params = new Bundle();
               		params.putInt("req_type", 1);
            		params.putString("title", title);
                	params.putString("summary", text);
                	params.putString("targetUrl", shareURL);
                	params.putString("appName", getString(R.string.app_name));
                	// The listener is null, so no QQ share result comes back to this activity.
                	mTencent.shareToQQ(BaseWebViewActivity.this, params, null);

                }
            });            
            layout.findViewById(R.id.llQQZone).setOnClickListener(new OnClickListener() { 
                @Override
                public void onClick(View v) {
                	PocketreadingApplication.mApp.weichatShareType = "";
                	PocketreadingApplication.mApp.weichatShareBookId = "";
        			final String title = activityTitle;
        			String shareURL = activityUrl;
        			final String text = activityDes;
        			
        			if (share2WeichatDialog != null && share2WeichatDialog.isShowing())
        	               share2WeichatDialog.dismiss();
        			
        	        final Bundle params = new Bundle();
               		params.putInt("req_type", 1);
            		params.putString("title", title);
                	params.putString("summary", text);
                	params.putString("targetUrl", shareURL);
                	ArrayList<String> imageUrls = new ArrayList<String>();
                	// An empty image list is passed for the QQ Zone share.
                	params.putStringArrayList("imageUrl", imageUrls);
                	mTencent.shareToQzone(BaseWebViewActivity.this, params, null);
                }
            }); 
            
            layout.findViewById(R.id.llTencentWeibo).setOnClickListener(new OnClickListener() { 
                @Override
                public void onClick(View v) {
                	
                	String title = activityTitle;
        			String text = activityUrl + " " + activityDes;
        			String imgUrl = "";
        			String imagPath = activityImagPath;
        			String platform = "TencentWeibo";
        			
                	showShareLoading();
                	CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, BaseWebViewActivity.this);

                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing())
                        share2WeichatDialog.dismiss();
                }
            });          
            layout.findViewById(R.id.llKaixin).setOnClickListener(new OnClickListener() { 
                @Override
                public void onClick(View v) {
                	
                	String title = activityTitle;
        			String text = activityUrl + " " + activityDes;
        			String imgUrl = "";
        			String imagPath = activityImagPath;
        			String platform = "KaiXin";
        			
                	showShareLoading();
                	CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, BaseWebViewActivity.this);

                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing())
                        share2WeichatDialog.dismiss();
                }
            });          
            layout.findViewById(R.id.llDouban).setOnClickListener(new OnClickListener() { 
                @Override
                public void onClick(View v) {
                	
                	String title = activityTitle;
        			String text = activityUrl + " " + activityDes;
        			String imgUrl = "";
        			String imagPath = activityImagPath;
        			String platform = "Douban";
                	showShareLoading();
                	CommonUtil.getInstance().showShare(title, text, imgUrl, imagPath, platform, BaseWebViewActivity.this);

                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing())
                        share2WeichatDialog.dismiss();
                }
            });          
        
            layout.findViewById(R.id.llWeixin).setOnClickListener(new OnClickListener() { 
                @Override
                public void onClick(View v) {
                	if(!CommonUtil.checkWeiChatInstall(BaseWebViewActivity.this)) {
             		   Toaster.showToast(BaseWebViewActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
             		   return;
             	   } 
                	send2Weixin(activityTitle, activityImagPath, activityDes, activityUrl);
                }
            });
            layout.findViewById(R.id.llWeixinFriend).setOnClickListener(new OnClickListener() {

				@Override
                public void onClick(View v) {
                	if(!CommonUtil.checkWeiChatInstall(BaseWebViewActivity.this)) {
                		   Toaster.showToast(BaseWebViewActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
                		   return;
                	   }
                	send2WeixinFriend(activityTitle, activityImagPath, activityDes, activityUrl);
                }
            });
            // The large minimum width and the BOTTOM gravity set here place the sheet across the
            // bottom of the screen.
            layout.setMinimumWidth(10000);
            Window w = share2WeichatDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            share2WeichatDialog.onWindowAttributesChanged(lp);
            share2WeichatDialog.setCanceledOnTouchOutside(true);
            share2WeichatDialog.setContentView(layout);
        }
        if (share2WeichatDialog != null && !share2WeichatDialog.isShowing())
            share2WeichatDialog.show();
    }
	
	/**
	 * Closes the sheet and sends to a WeChat chat by clearing isTimeline before the send.
	 */
	public void send2Weixin(final String activityTitle, final String activityImagPath, final String activityDes, final String activityUrl) {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
	           share2WeichatDialog.dismiss();
		}
		isTimeline = false;
		send2Weichat(activityTitle, activityImagPath, activityDes, activityUrl);
	}
	
	public void send2WeixinFriend(final String activityTitle, final String activityImagPath, final String activityDes, final String activityUrl) {
		if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
	           share2WeichatDialog.dismiss();
		}
		// A client whose supported API is below TIMELINE_SUPPORTED_VERSION gets a toast, and
		// nothing is sent.
		if(api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
			isTimeline = true;
			send2Weichat(activityTitle, activityImagPath, activityDes, activityUrl);
		} else {
			isTimeline = false;
			Toast.makeText(this, "你的微信客户端不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
		}
	}
	

	/**
	 * Handles the share results that the ShareSDK callbacks post: 1 shows a success toast and
	 * closes the share loading dialog, while 2 and 3 only close that dialog.
	 */
	Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
				dismissShareLoading();
				break;
			case 2:
				dismissShareLoading();
				break;
			case 3:
				dismissShareLoading();
				break;
			}
		}
	};
	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		// The callbacks only post codes, so the toast and dialog work run on the main thread where
		// shareHandler was created.
		shareHandler.sendEmptyMessage(2);
	}
	
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		shareHandler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		shareHandler.sendEmptyMessage(3);
	}
	
	/**显示分享加载*/
	public void showShareLoading() {
		CommonUtil.getInstance().showLoadingDialog("正在分享...",
				this, null, false);
	}
	/**去除分享加载*/
	public void dismissShareLoading() {
		CommonUtil.getInstance().dismissLoadingDialog();
	}
	
}
