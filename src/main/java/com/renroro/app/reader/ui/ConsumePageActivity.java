/*
 * Shows the signed-in user's consumption records in a web view and lets the page's scripts start a
 * book download or open a book at a given chapter. onCreate reads the login info, looks up the
 * views, builds the record URLs with the user id and loads the consumption page. Script calls on
 * the JsListener bridge set isJump2ReadPage and call getBookInfo, which reads book info from the
 * app cache or the network. The handler then fills the book fields and either opens
 * TurnPageActivity or shows the download dialog. The download dialog asks DownService to fetch
 * chapters, and the broadcast receiver, registered only between onResume and onPause, updates or
 * closes that dialog.
 */
package com.renroro.app.reader.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookInfoHomeItemResp;
import com.renroro.app.reader.response.beans.BookInfoHomeResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.view.BaseWebView;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

@SuppressLint("SetJavaScriptEnabled")
public class ConsumePageActivity extends SwipeBackActivity implements OnClickListener {

	private TextView consume_btn, rechange_btn;
	protected WebView web_content_data, web_content_data2;

	private ImageView imageView;// 动画图片
	private RelativeLayout my_qa_submit;
	String consume_URL, consume_yd_URL, rechange_URL;
	
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Toast duration passed to Toaster for the download-finished and all-chapters-present
	 * messages.
	 */
	final int TOAST_TIME = 1000;
	private ViewPager viewPager;
	private View view1, view2;
	private List<View> views;
	private UnderlinePageIndicator indicator;

	PocketreadingApplication application;
	/**
	 * Chosen by the JsListener method that started the lookup: true opens the reader when book
	 * info arrives, false shows the download dialog instead.
	 */
	boolean isJump2ReadPage = false;
	String bookId;
	String author = "", bookName = "", bookDes = "", bookCoverUrl = "";
	String bookFreeStatus = ""; // 书籍免费状态,
	boolean isChapTotalBuy = false;// 是否按本购买
	int maxChapter;// 最大章节号
	/**
	 * Set by getBookInfo from the script's argument; downBook passes 0, go2ReadPage passes the
	 * requested chapter.
	 */
	int chapterIndex = 1;// 当前正在阅读的章节号

	/**
	 * Format template that showDialog fills with book id, user key, chapter range, user id and
	 * client info to build the download URL.
	 */
	String downloadfee = HttpRequestUrl.BOOK_DOWNLOADFRREE_URL_PARAMS;
	private String mobilenumber = "", content = "", versionnumber = "", mobiletype = "", imei = "", userId = "", userKey = "";
	/**
	 * Shared by showDialog, updateDialog and the broadcast receiver; it is rebuilt only when no
	 * dialog is currently showing.
	 */
	Dialog alertDialog;

	/**
	 * Receives progress broadcasts from the download service and drives alertDialog from them; it
	 * only acts while the activity is resumed.
	 */
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			String url;

			// Broadcasts carrying any other action are ignored.
			if (intent == null
					|| !intent.getAction().equals(
							"com.yyxu.download.activities.DownloadListActivity"))
				return;

			// A missing "type" extra gives -1, which matches no case, so the broadcast is dropped.
			switch (intent.getIntExtra("type", -1)) {
			case 1:
				// 所有任务下载完成
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
					Toaster.showToast(application, "下载完成", TOAST_TIME);
				}
				break;
			case 3:
			case 9:
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				break;
			case 0:
				// 正在下载 返回下载进度
				url = intent.getStringExtra("url");
				String process_progress = intent.getStringExtra("process_progress");
				// pbDialogDown and tvDialogDownInfo exist only after showDialog has built the
				// dialog. The progress extra must be a decimal string: "42" sets the bar to 42 and
				// the label to 42%.
				if (pbDialogDown != null) {
					pbDialogDown.setProgress(Integer.parseInt(process_progress));
					tvDialogDownInfo.setText("下载进度：" + process_progress + "%");
				}
				break;
			}
		}

	};

    private int bmpW;
	/**
	 * Builds a pager from consume_layout pages with their title bars hidden. Only view1 goes into
	 * the list, so the adapter reports one page. The underline indicator follows the pager,
	 * without fading, in a fixed selected colour on a transparent background.
	 */
	private void initViewPager(){
		viewPager = (ViewPager) findViewById(R.id.pager);
		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.consume_layout, null);
		view2 = inflater.inflate(R.layout.consume_layout, null);
		// 初始化
		view1.findViewById(R.id.title_bar).setVisibility(View.GONE);
		view2.findViewById(R.id.title_bar).setVisibility(View.GONE);
		views.add(view1);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		indicator.setViewPager(viewPager);
		 indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(
				R.color.colorb22636));
		indicator.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	}


	private SwipeBackLayout mSwipeBackLayout;

	@SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		application = (PocketreadingApplication) getApplication();
		userId = StorageUtils.getUserLoginInfo(this, "user_id");
		userKey = StorageUtils.getUserLoginInfo(this, "user_key");
		mContext = this;
		// The content view must be set before initview looks up views, and initview must run
		// before initData, which configures and loads web_content_data.
		setContentView(R.layout.consume);
		initview();
		setOnlistener();
		getReParams();
		initData();
	}

	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits progress updates to while the
		// screen is visible.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yyxu.download.activities.DownloadListActivity");
		registerReceiver(downReceiver, filter);
	}

	protected void onPause() {
		// Any exception from unregistering, such as the receiver not being registered, is ignored
		// so super.onPause still runs.
		try {
			unregisterReceiver(downReceiver);
		} catch (Exception e) {

		}
		super.onPause();
	}

	private void initview() {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The cast requires the layout's web_content_data to be a BaseWebView.
    	web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
    	
		findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // The title back button moves back through web history first and closes the screen
		        // only when no earlier page exists.
		        if (web_content_data.canGoBack()) {   
		        	web_content_data.goBack();
		        } else {
		            finish();
		        }
			}
		});
		((TextView)findViewById(R.id.title_edit)).setText("消费记录");
		//右侧的更多按钮隐藏
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	private void setOnlistener() {
	}

	@Override
	public void onClick(View v) {
	}

	private void initData() {
		// Each base URL gets "userid=" plus the stored login id. Only consume_URL is loaded here.
		rechange_URL = HttpRequestUrl.BOOK_RECHARGE_RECORD_URL + "userid="	+ getUserID();
		consume_URL = HttpRequestUrl.BOOK_CONSUME_URL + "userid=" + getUserID();
		consume_yd_URL = HttpRequestUrl.BOOK_CONSUME_YD_URL + "userid=" + getUserID();
		initWebSettings(web_content_data);
		initWebListener(web_content_data);
		// params is null, so loadWebData takes its no-params branch and adds user_id as well.
		loadWebData(consume_URL, null, web_content_data);
	}
	
	private void getReParams() {
		// Falls back to "" when no user id is stored, so mobilenumber is never null.
		mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_id");
		versionnumber = CommonUtil.getInstance().getVersionNameInfo();
		mobiletype = "android|" + CommonUtil.getInstance().getPhoneTypeInfo();
		imei = CommonUtil.getInstance().getImeiInfo(mContext);		
	}

	/** 初始化浏览器设置 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	void initWebSettings(WebView web_content_data) {

		// JavaScript must be on for pages to reach the JsListener bridge, and scripts are allowed
		// to open windows.
		web_content_data.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web_content_data.getSettings().setJavaScriptEnabled(true);
		
		web_content_data.getSettings().setJavaScriptEnabled(true);
		// With the wide viewport off and overview mode on, the page is laid out at the device
		// width rather than a desktop width.
		web_content_data.getSettings().setUseWideViewPort(false);
		web_content_data.getSettings().setLoadWithOverviewMode(true);

		web_content_data.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);

		// 设置滚动条样式
		web_content_data.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);

		// 设置浏览器编码格式为utf-8
		web_content_data.getSettings().setDefaultTextEncodingName("utf-8");

		// Caching is enabled, but each call also wipes the cache and the back history, so pages
		// start fresh and canGoBack is false right after setup.
		web_content_data.getSettings().setAppCacheEnabled(true);
		web_content_data.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		web_content_data.clearCache(true);
		web_content_data.clearHistory();

		// 设置浏览器识别URL进行操作
		web_content_data.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When offline, the error layout is shown and true is returned, so the web view
				// does not try the URL. When online, CommonUtil.openOtherSite gets the first
				// chance to take the URL, and otherwise the base client's answer decides.
				boolean flag = false;
				if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
					// 加载无网络页面
					 loadErrorPage();
					flag = true;
				} else {
					hidErrorPage();
					flag = CommonUtil.openOtherSite(mContext, url) || super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				 // Any load error swaps the web view for the error layout. The Retry button there
				 // can bring the page back.
				 loadErrorPage();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Checking connectivity at page start shows the error layout before a doomed load.
				if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
					loadErrorPage();
				} else {
					hidErrorPage();
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the loading dialog that loadWebData opened for this load.
				CommonUtil.getInstance().dismissLoadingDialog();
			}
		});

		// Cookies are accepted so the pages can keep session state across requests.
		CookieManager.getInstance().setAcceptCookie(true);
	}
	
	/**
	 *    加载页面发生错误的，应该显示的内容 
	 */
	void loadErrorPage() {
		// The button listeners are set again on every call, and each new listener replaces the
		// previous one. Retry clears and reloads the page; the bookshelf button opens the shelf
		// and closes this screen.
		findViewById(R.id.llError).setVisibility(View.VISIBLE);

		findViewById(R.id.llError).findViewById(R.id.btnRetry).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//重新加载刷新网页
				web_content_data.clearView();
				web_content_data.reload();
			}
		});

		findViewById(R.id.llError).findViewById(R.id.btnGo2BookShelf).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//返回书架页面
		    	CommonUtil.getInstance().go2BookShelf();
		    	finish();
			}
		});
		// Hiding the web view leaves only the error layout visible. hidErrorPage reverses both
		// changes.
		findViewById(R.id.web_content_data).setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏页面加载不出来时显示的布局
	 */
	void hidErrorPage() {
		findViewById(R.id.llError).setVisibility(View.GONE);
		findViewById(R.id.web_content_data).setVisibility(View.VISIBLE);
	}	

    /**
     * @brief 代码重写系统返回键与虚拟按键返回键，要求向前一个页面返回，而不是直接finish 
     */
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {
	    // Only the Back key-down is consumed, and only while the web view has history. Other key
	    // events, and Back with no history, take the default path, which closes the activity.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&  event.getAction() == KeyEvent.ACTION_DOWN  && web_content_data.canGoBack()) {
	    	web_content_data.goBack();   //返回上一页面  
	        return true;  
	    }  
	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 初始化webview的监听器
	 */
	void initWebListener(WebView web_content_data) {
		// Page scripts reach this object under the name JsListener, and only its
		// @JavascriptInterface methods can be called from script.
		web_content_data.addJavascriptInterface(new JsListener(), "JsListener");
	}
	
	/**
	 * Script-facing bridge. Both entry points record where to go next and then start the book-info
	 * lookup.
	 */
	final class JsListener {
		@Override
		@JavascriptInterface
		public String toString() {
			return "JsListener";
		}
		
		/**
		 * @brief 	下载的点击事件
		 *
		 */
		@JavascriptInterface
		public void downBook(String bookId) {
			// The chapter is 0 because a download does not open a chapter.
			isJump2ReadPage = false;
			getBookInfo(bookId, 0);
		}

		/**
		 * @brief	跳转到读书界面，并且指定章节
		 *
		 */
		@JavascriptInterface
		public void go2ReadPage(String bookId, int chapterIndex) {
			// The chapter index is kept in chapterIndex and later passed to the application when
			// the reader opens.
			isJump2ReadPage = true;
			getBookInfo(bookId, chapterIndex);
		}
	}
	
	/**
	 * 加载网页的通用方式，可以从url中获取一些通用的参数传给网页
	 * 
	 * @param url
	 */
	void loadWebData(String url, String params, WebView web_content_data) {
		// When params is empty, user_id is added with "&" or "?" depending on whether the URL
		// already has a query: "a?x=1" becomes "a?x=1&user_id=U". Otherwise params is appended as
		// given, so a URL with a query needs params starting with "&": "a?x=1" and "&p=2" give
		// "a?x=1&p=2". Every URL then also gets webPage_ver, gpid and cver.
		String tempUrl;
		if (TextUtils.isEmpty(params)) {
			if (url.contains("?")) {
				tempUrl = url + "&user_id=" + getUserID();
			} else {
				tempUrl = url + "?user_id=" + getUserID();
			}

		} else {
			if (url.contains("?")) {
				tempUrl = url + params;
			} else {
				tempUrl = url + "?" + params;
			}
		}

		// 还需要添加的通用参数 ｛gpid：KONGAD_APPKEY | cver：版本号｝
		tempUrl += "&webPage_ver=2.0";
		tempUrl += "&gpid=" + CommonUtil.getInstance().getMetaValue(this, "KONGAD_APPKEY");
		tempUrl += "&cver=" + CommonUtil.getInstance().getCverInfo(this);
		// This loading dialog is closed in onPageFinished.
		CommonUtil.getInstance().showLoadingDialog("加载中...", this, null);
		web_content_data.loadUrl(tempUrl);
	}
	
	private String getUserID() {
        // If no id is stored and this returns null, string concatenation in the URL builders
        // writes the text null.
        return StorageUtils.getUserLoginInfo(this, "user_id");
    }
	
	public void showDownEnableChaptes() {
        // false makes the prompt non-cancelable, so the user must tap one of its buttons.
        showDialog(false, "是否开始下载该本书？");
    }

	/**
	 * Reads the book fields the handler filled. The application records the reading position
	 * before TurnPageActivity starts with the book id.
	 */
	public void jump2Readpage() {
        String des = StringUtils.changeDes(bookDes);
        application.jump2Chapter(bookId, bookName, author, chapterIndex, maxChapter, isChapTotalBuy, bookCoverUrl, false, des);
        Intent intent = new Intent(this, TurnPageActivity.class);
        intent.putExtra("bookId", bookId);
        startActivity(intent);
    }

	/**
	 * Views of the current dialog, assigned each time showDialog builds a new one. updateDialog
	 * and the broadcast receiver use them.
	 */
	LinearLayout llCancleDown, llStartDown, llButton;
    ProgressBar pbDialogDown;
    TextView tvDialogInfo, tvDialogDownInfo, tvCancleDown, tvStartDown;
    public void showDialog(boolean isCancle, String info) {
        // An open dialog is reused and reset by updateDialog instead of stacking a second one.
        if (alertDialog != null && alertDialog.isShowing()) {
            updateDialog(isCancle, info);
        } else {
            alertDialog = new Dialog(this, R.style.alertDialog);
            alertDialog.setCanceledOnTouchOutside(false);
            View contentView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            llCancleDown = (LinearLayout) contentView.findViewById(R.id.llCancleDown);
            llStartDown = (LinearLayout) contentView.findViewById(R.id.llStartDown);
            pbDialogDown = (ProgressBar) contentView.findViewById(R.id.pbDialogDown);
            tvDialogInfo = (TextView) contentView.findViewById(R.id.tvDialogInfo);
            tvDialogDownInfo = (TextView) contentView.findViewById(R.id.tvDialogDownInfo);
            tvCancleDown = (TextView) contentView.findViewById(R.id.tvCancleDown);
            tvStartDown = (TextView) contentView.findViewById(R.id.tvStartDown);
            llButton = (LinearLayout) contentView.findViewById(R.id.llButton);
            tvDialogInfo.setText(info);

            tvCancleDown.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                }
            });
            tvStartDown.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The book is added to the shelf first. The dialog then switches to progress
                    // mode and is no longer cancelable, hiding the buttons and showing the bar.
                    bookCollectRead(bookFreeStatus, maxChapter);
                    alertDialog.setCancelable(false);
                    tvDialogInfo.setVisibility(View.GONE);
                    tvDialogDownInfo.setVisibility(View.VISIBLE);
                    pbDialogDown.setVisibility(View.VISIBLE);
                    llButton.setVisibility(View.GONE);
                    String url;
                    String chapId = getUnDownChapters();
                    // An empty list means every chapter file from 1 to maxChapter already exists
                    // locally, so nothing is requested.
                    if (TextUtils.isEmpty(chapId)) {
                        alertDialog.dismiss();
                        Toaster.showToast(application, "全部章节已经下载", TOAST_TIME);
                    } else {
                        // The request always covers the whole range. For example, maxChapter 30
                        // gives "1-30" whatever chapters are missing.
                        chapId = "1" + "-" + String.valueOf(maxChapter);
                        url = String.format(downloadfee, bookId, "3", "1", userKey, chapId, userId, StorageUtils.getUserLoginInfo(mContext, "user_id"),
                                CommonUtil.getInstance().getCverInfo(ConsumePageActivity.this), CommonUtil.getInstance().getMetaValue(mContext, "KONGAD_APPKEY"));

                        // Downloaded files go under the online file root, named from the book id
                        // and user id.
                        startDown(url, StorageUtils.ONLINE_FILE_ROOT, bookId + "chapter_down" + userId + "_userId" + "---" + "FreeDown");
                    }
                }
            });
            alertDialog.setContentView(contentView);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(isCancle);
            alertDialog.show();
        }
    }
	/**
	 * Shows the button row with the start button hidden, so only cancel remains, and hides the
	 * progress views.
	 */
	private void updateDialog(boolean isCancle, String info) {
        llButton.setVisibility(View.VISIBLE);
        llStartDown.setVisibility(View.GONE);
        tvDialogDownInfo.setVisibility(View.GONE);
        pbDialogDown.setVisibility(View.GONE);
        tvDialogInfo.setText(info);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(isCancle);
    }
	
	    /**
     * 获取本地未下载好的章节
     */
    public String getUnDownChapters() {
        // Lists the missing chapters joined by "_". For example, with maxChapter 4 and files
        // present for chapters 2 and 4, the result is "1_3". With maxChapter 0 the result is "".
        StringBuffer res = new StringBuffer();
        for (int i = 1; i <= maxChapter; i++) {
            if (!checkChapterExits(i)) {
                res.append(String.valueOf(i) + "_");
            }
        }
        if (res.length() > 0) {
            // Drops the trailing "_" left by the loop.
            return res.toString().substring(0, res.toString().length() - 1);
        }
        return "";
    }
    /**
     * 检查某一章节是否已经下载完成了
     */
    private boolean checkChapterExits(int chapterIndex) {
        File file = new File(getChapterFilePath(chapterIndex));
        return file.exists();
    }
    /**
     * 根据书籍Id和章节号获得某一章节文件的本地路径
     */
    private String getChapterFilePath(int chapterIndex) {
        // For example, book 123, chapter 5 gives the root followed by "123/5.kz".
        return StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + chapterIndex + ".kz";
    }
    
    protected void startDown(String downUrl, String path, String fileName) {
        // The service is started by action; url, path and fileName travel as extras.
        Intent intent = new Intent(DownService.START_ACTION);
        LogUtil.e("reader", "downUrl:" + downUrl);
        intent.putExtra("url", downUrl);
        intent.putExtra("path", path);
        intent.putExtra("fileName", fileName);
        startService(intent);
    }
    
    /**
     * 获取书籍信息
     */
    private BookInfoHomeResp mBookInfoHomeResp;
    /**
     * Cache key base. key is the MD5 of this URL plus the book id, computed in getBookInfo and
     * reused by the response handler when saving.
     */
    String key_url = HttpRequestUrl.BOOKINFOHOME_URL;
    String key = "";
    public void getBookInfo(final String bookId, int chaterIndex) {
        // Stored now so that jump2Readpage can use it after the asynchronous lookup.
        chapterIndex = chaterIndex;
        key = Md5Util.getMD5Str(key_url + bookId);
        // On a cache hit, message 1 is queued straight away. Otherwise the request runs on a new
        // thread and its handler sends message 1 or 0.
        if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key)) {
            mBookInfoHomeResp = (BookInfoHomeResp) PocketreadingApplication.mApp.readObject(key);
            mLoadingDialogHandler.sendEmptyMessage(1);
        } else {
            if (CommonUtil.getInstance().isConnectingToInternet(this)) {
                CommonUtil.getInstance().showLoadingDialog("加载数据中...", this, null);
                new Thread(new Runnable() {
                    public void run() {
                        RequestHttpClient.getInstance().getBookInfoHome(new BookInfoHomeResponseHandler(mContext), mContext, bookId);
                    }
                }).start();

            } else {
            	// Offline with no cached copy, only this toast appears and no dialog or reader
            	// follows.
            	Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * 加载数据的弹出框
     */
    @SuppressLint("HandlerLeak")
	private Handler mLoadingDialogHandler = new Handler() {
        
        // Always closes the loading dialog first. Message 0 shows a failure toast. Message 1 reads
        // the response: type-1 items give the book fields and purchase mode, and type-2 items give
        // the chapter count.
        public void handleMessage(Message msg) {
            CommonUtil.getInstance().dismissLoadingDialog();
            switch (msg.what) {
            case 0:
            	Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                for (int i = 0; i < mBookInfoHomeResp.mbookInfoList.size(); i++) {
                    BookInfoHomeItemResp mBookInfoHomeItemResp = mBookInfoHomeResp.mbookInfoList.get(i);
                    // The item type arrives as a string and is parsed here, so it must be numeric.
                    switch (Integer.valueOf(mBookInfoHomeItemResp.type)) {
                    case 1:
                        BookInfo mBookInfo = mBookInfoHomeItemResp.bookInfoData;
                        bookId = mBookInfo.bookId;
                        author = mBookInfo.bookAuthor;
                        bookName = mBookInfo.bookName;
                        bookDes = mBookInfo.bookDescription;
                        bookCoverUrl = mBookInfo.bookCoverDownUrl;
                        bookFreeStatus = mBookInfo.bookFreeStatus;
                        // Status "3" means per-chapter purchase and "2" means whole-book purchase;
                        // any other value keeps the previous isChapTotalBuy.
                        if ("3".equalsIgnoreCase(mBookInfo.bookFreeStatus)) {
                            isChapTotalBuy = false;
                        } else if ("2".equalsIgnoreCase(mBookInfo.bookFreeStatus)) {
                            isChapTotalBuy = true;
                        }
                        break;
                    case 2:
                        maxChapter = Integer.parseInt(mBookInfoHomeItemResp.mBookCataLogInfo.catalogNum);

                        break;
                    }
                }
                // The flag set by the JsListener entry point picks between opening the reader and
                // offering the download.
                if (isJump2ReadPage) {
                    jump2Readpage();
                } else {
                    showDownEnableChaptes();
                }
                break;
            }

        }
    };
    
    /**
     * 收藏书籍，未收藏时建立书籍目录并预下载
     * 
     * @param bookFreeStatus
     *                按本购买，或者按章购买
     * @param maxChapterIndex
     *                最大章节号
     */
	private void bookCollectRead(String bookFreeStatus, int maxChapterIndex) {
		// Prepares a shelf entry for the current book starting at chapter 1, with the purchase
		// mode mapped from bookFreeStatus as in the handler. The phone number falls back to ""
		// when none is stored.
		BookCollectRead mBookCollectRead = new BookCollectRead();
		mBookCollectRead.init(mContext, bookId);

		mBookCollectRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		if ("3".equalsIgnoreCase(bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(false);
		} else if ("2".equalsIgnoreCase(bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(true);
		}
		mBookCollectRead.setChapId("1");
		String phonenumber;

		phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(
				mContext, "user_phoneNumber");

		String type = "1"; // 离线下载
		String downloadtype = BusinessUtil.read_book_downloadtype[0]; // 按本订阅

		// A book already on the shelf only gets a toast. Otherwise its directory is created and a
		// pre-download is requested.
		if (mBookCollectRead.isBookShelfItemEx()) {
			Toast.makeText(mContext, "已经收藏", Toast.LENGTH_LONG).show();
		} else {
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type, downloadtype);
		}
	}
	
	/**
	 *@ClassName MyViewPagerAdapter
	 * 适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		/**
		 * Holds the caller's list itself, so the page count follows later changes to that list.
		 */
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page view at child index 0 and returns the view itself as the page key,
			// which is what isViewFromObject compares.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	/**
	 *@ClassName MyOnPageChangeListener
	 * 光标滑动事件
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Computed once when the listener is built, from offset and bmpW at that moment. Later
		 * changes to those fields do not update it.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves from the previous page's position to the new one. For example, with one = 100
			// and a move from page 0 to page 1, it goes from 0 to 100. currIndex is updated after
			// the animation is built.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
		}

	}

	/**
	 * Handles the book-info request: the body is parsed from JSON, and only infocode "0000" counts
	 * as success.
	 */
	class BookInfoHomeResponseHandler extends CommonResponseHandler {
		public BookInfoHomeResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mBookInfoHomeResp = (BookInfoHomeResp) parserGson(content, BookInfoHomeResp.class);
			// A good response is cached under key for later calls to getBookInfo before message 1
			// is sent. A null parse or any other code sends message 0.
			if (mBookInfoHomeResp != null && !TextUtils.isEmpty(mBookInfoHomeResp.getInfocode())
					&& "0000".equals(mBookInfoHomeResp.getInfocode())) {
				// 缓存书籍信息
				PocketreadingApplication.mApp.saveObject(mBookInfoHomeResp, key);
				mLoadingDialogHandler.sendEmptyMessage(1);
			} else {
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			// Network failures take the same path as a bad response code.
			mLoadingDialogHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Both fields start at 0. currIndex holds the last selected pager page, where the next slide
	 * animation starts.
	 */
	private int offset = 0;
	private int currIndex = 0;

}
