/*
 * Shows a web page in a swipe-back screen and connects that page to the app's own reading,
 * download, collection, sharing and navigation screens. onCreate reads the page address from the
 * launching intent, configures the WebView, installs the JsListener bridge and calls loadWebData,
 * which appends user and client query parameters. Link taps never navigate this WebView:
 * LoadWebViewClient passes them to CommonUtil.openOtherSite or PersonalWebViewActivity. Bridge
 * methods store bookId, chapterId, type and the mIsTotal/mIsFreeChap flags in activity fields
 * before posting work to a main-thread Handler, and the read and download helpers depend on that
 * order. Leaving the screen goes home or, on first run, to category choice.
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
import android.view.ViewGroup;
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
 * Implements PlatformActionListener so that ShareSDK sends the results of shares started through
 * CommonUtil.showShare back to onComplete, onCancel and onError. Those callbacks only forward a
 * code to shareHandler.
 */
public class BaseWebViewSplActivity extends SwipeBackActivity implements PlatformActionListener {
    
    /**
     * Name of the private preferences file used by onCreate, setGuided and goChooseCategory. It
     * holds the "isChooseCategory" boolean, which decides where nextPage goes, and the "ver"
     * string written by setGuided.
     */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    public TextView title_name;
    /**
     * Set by LoadWebChromeClient.onReceivedTitle each time the page reports a title. It stays null
     * until the first title arrives, and getWebTitleName returns it for any URL.
     */
    public String webTitle;
    private Context mContext;
    private ProgressBar pbLoadUrl;
    /**
     * Page address from the "baseUrl" intent extra. If it is null or empty, onCreate loads nothing
     * and the WebView stays blank.
     */
    private String url;
    /**
     * Optional "notifyParam" intent extra. loadWebData adds it as a query parameter only when it
     * is non-empty.
     */
    private String notifyParam;
    
    private boolean isGoBack;
    private PopupWindow mPopBookstoreMenu;
    private View mLinearLayout;
    private Dialog pdLoadingDialog;
    boolean fromSplash;

    protected WebView web_content_data;

    /**
     * Message codes for mHandler. nextPage chooses between them based on isFirstIn.
     */
    private final static int GO_HOME = 1000;
    private final static int GO_CHOOSE_CATEGORY = 1001;
    /**
     * Read in onCreate from the "isChooseCategory" preference, which defaults to true, so an
     * install that has never stored the key counts as first-in. goChooseCategory stores false, and
     * from then on nextPage goes home.
     */
    boolean isFirstIn;


    /**
     * bookId, chapterId and type are written by the JsListener entry points before they post work.
     * The read and download helpers read these fields and take no parameters, so each helper
     * always works on the most recent call's values.
     */
    private String bookId;// 图书id
    private String chapterId;// 章节id
    private String type;
    private String weiChatAppID;
    private IWXAPI api;
    
    /**
     * Saved reading position taken from the stored BookOnlineColumn in queryChapterId and passed
     * to BookFreeRead.setProgressPosition. When queryChapterId finds no stored row this field is
     * not reset, so it keeps whatever value it had before.
     */
    private long progressPosition = 0;

    /**
     * Its handleMessage only calls super, so this handler serves only to run posted Runnables. It
     * is created during field initialisation on the main thread, and the JsListener methods post
     * here to move work off the WebView's JavaScript bridge thread and onto the UI thread.
     */
    public Handler h = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
        };
    };
    private BookCollectRead mBookCollectRead;
    private BookFreeRead mBookFreeRead;

    /**
     * Runs the screen exit chosen by nextPage. Because the choice arrives as a message, the new
     * activity starts after the current callback returns. In onBackPressed that means after
     * super.onBackPressed has already begun finishing this screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    // goHome finishes this activity first, and setGuided then records the current
                    // client version under "ver". The same Context is still usable for preferences
                    // here.
                    goHome();
                    setGuided();
                    break;
                case GO_CHOOSE_CATEGORY:
                    goChooseCategory();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * True when a non-empty "user_id" is stored. The isLogin() method refreshes this field in
     * onCreate and onResume, so the recharge, record, invite and password entry points see a login
     * that happened in another screen.
     */
    private boolean isLogin;
    private LinearLayout web_content_l;
    /**
     * Both flags are "0" or "1" strings passed from the page. They stay "0" until an on_freeRead
     * call overwrites them, and bookChapterFreeRead branches on their exact string values.
     */
    private String mIsTotal = "0";
    private String mIsFreeChap = "0";
    private String qqAppID;
    
    Tencent mTencent;

    /**
     * Setup order matters here: the window feature is requested before any content is added, login
     * state is read before the layout is set, and the WebView settings and JS bridge are installed
     * before the first loadUrl so that the first page already sees the JsListener object.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView. Calling this after content has
        // been added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        isFirstIn = preferences.getBoolean("isChooseCategory", true);
        
        initWeichat();
        initQQ();
        
        // Adds this activity to the app-wide AppManager list of activities.
        AppManager.getAppManager().addActivity(this);
        mContext = this;

        isLogin();

        setContentView(R.layout.base_web_layout);
        web_content_l = (LinearLayout) findViewById(R.id.web_content_l);
        // The title bar's left button goes through nextPage, like back. nextPage does not finish
        // this screen itself; goHome or goChooseCategory finish it when the message is handled.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        title_name = (TextView) findViewById(R.id.title_edit);
        pbLoadUrl = (ProgressBar) findViewById(R.id.pbLoadUrl);
        // The layout's view is a BaseWebView, but it is held as a plain WebView. Only standard
        // WebView methods are used on it.
        web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
        url = getIntent().getStringExtra("baseUrl");
        notifyParam = getIntent().getStringExtra("notifyParam");
        LogUtil.e("reader", "BaseWebViewActivity loadurl is " + url);
        initWebSettings();
        initWebListener();
        // A missing or empty "baseUrl" leaves the WebView unloaded. loadWebData would otherwise
        // throw on a null url when it calls contains("?").
        if (!TextUtils.isEmpty(url)) {
            loadWebData(url, null);
        }
        
        initPopBookStoreMenu();
    }
    
    /**
     * Queues the exit message and then lets the default handling finish this activity. The queued
     * message is handled afterwards and starts the home or category activity.
     */
    @Override
    public void onBackPressed() {
        nextPage();
        super.onBackPressed();
    }
    
    private void nextPage() {
        // First run (isFirstIn true) goes to category choice and sets
        // PocketreadingApplication.isTempFirst for the next screen. Every later exit goes to
        // HomeFramentActivity.
        if (!isFirstIn) {
            mHandler.sendEmptyMessage(GO_HOME);
        } else {
            mHandler.sendEmptyMessage(GO_CHOOSE_CATEGORY);
            PocketreadingApplication.isTempFirst = true;
        }
    }

    private void goHome() {
        // Starts the home activity and finishes this one, so back from home does not return to
        // this web page.
        Intent intent = new Intent(this, HomeFramentActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void setGuided() {
        // Stores the client version from CommonUtil.getCverInfo under "ver". commit writes
        // synchronously on the main thread and returns whether the write succeeded, and that
        // result is ignored here.
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putString("ver", CommonUtil.getCverInfo(this));
        // 提交修改
        editor.commit();
    }

    private void goChooseCategory() {
        // Writes isChooseCategory=false before leaving, so the category screen is offered only
        // once. The next time this activity is created, nextPage goes home.
        SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
        preferences.edit().putBoolean("isChooseCategory", false).commit();
        Intent intent = new Intent(this, ChooseCategoryActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the options menu exist, so the menu key reaches
        // onPrepareOptionsMenu and onMenuOpened.
        return true;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Opening the options menu toggles the custom bookstore popup built in
        // initPopBookStoreMenu, and false is returned to the window.
        showPopBookStoreMenu();
        return false;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds a placeholder item on every prepare so the menu is not empty and the menu key leads
        // to onMenuOpened.
        menu.add("menu");
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
        // Login state is read again because the user may have logged in or out in another screen.
        // Any leftover shared loading dialog is closed, and the broadcast receiver registered here
        // is removed again in onStop.
        super.onResume();
        isLogin();
        dismissLoadingDialog();
        regitsterBroadCast();
    }

    @Override
    protected void onStop() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The empty catch swallows that and any error from closing the dialog, so onStop always
        // reaches super.onStop.
        try {
            dismissLoadingDialog();
            unregisterReceiver(messageBroadcast);
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops any page load that is still running before the activity is torn down.
        web_content_data.stopLoading();
        super.onDestroy();
    }



    /**
     * 设置Webview属性
     */
    void initWebSettings() {
        // JavaScript must be enabled for the JsListener bridge and the page's own scripts to run.
        // The settings also use UTF-8 as the default text encoding, accept cookies, and enable the
        // app cache.
        web_content_data.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_content_data.getSettings().setJavaScriptEnabled(true);
        web_content_data.setWebViewClient(new LoadWebViewClient());
        web_content_data.setWebChromeClient(new LoadWebChromeClient());
        web_content_data.getSettings().setJavaScriptEnabled(true);
        web_content_data.getSettings().setUseWideViewPort(false);
        web_content_data.getSettings().setLoadWithOverviewMode(true);
        web_content_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        web_content_data.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        web_content_data.getSettings().setDefaultTextEncodingName("utf-8");
        web_content_data.getSettings().setAppCacheEnabled(true);
        web_content_data.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        // clearCache(true) also deletes the on-disk cache files and clearHistory empties the back
        // stack, so each creation of this screen starts with no cached pages and canGoBack()
        // returns false until the user navigates.
        web_content_data.clearCache(true);
        web_content_data.clearHistory();
        CookieManager.getInstance().setAcceptCookie(true);

    }

    /**
     * 设置Webview的接口类
     */
    void initWebListener() {
        // Page JavaScript reaches the bridge under the global name "JsListener". On API 17 and
        // above only public methods annotated with @JavascriptInterface can be called from the
        // page.
        web_content_data.addJavascriptInterface(new JsListener(), "JsListener");
    }

    /**
     * 加载error page
     * 
     */
    void loadErrorPage() {
        // Shows the error overlay over the WebView. Retry clears the rendered view and reloads the
        // current URL. The shelf button is hidden on this screen. The click listener is set again
        // on every call, which simply replaces the previous one.
        findViewById(R.id.llError).setVisibility(View.VISIBLE);
        findViewById(R.id.llError).findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web_content_data.clearView();
                web_content_data.reload();
            }
        });
        findViewById(R.id.llError).findViewById(R.id.btnGo2BookShelf).setVisibility(View.GONE);
    }

    /**
     * 关闭error page
     * 
     */
    void hidErrorPage() {
        // Hides the error overlay. onPageStarted and successful link handling call this so that a
        // stale error view does not cover new content.
        findViewById(R.id.llError).setVisibility(View.GONE);
    }

    /**
     * 根据设备density设置缩放实例
     */
    void setZoomDensity() {
        // Maps the screen's densityDpi to a default zoom: 120 gives CLOSE, 160 gives MEDIUM, 240
        // gives FAR. Any other density, such as 320 or 480, keeps the MEDIUM default set before
        // the switch.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int density = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case 120:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case 160:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case 240:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        web_content_data.getSettings().setDefaultZoom(zoomDensity);
    }

    /**
     * 请求加载的URL
     * 
     * @param url 链接
     * @param params 参数
     */
    void loadWebData(String url, String params) {
        // Builds the final address. With no params it adds user_id, using "&" if url already has a
        // query and "?" if not. With params the string is appended as-is, so params for a url that
        // already contains "?" must start with "&". Example: url "page", params null, user id 7
        // gives "page?user_id=7&webPage_ver=2.0&gpid=…&cver=…". Url "page?a=1" with params "&b=2"
        // gives "page?a=1&b=2&webPage_ver=2.0…". When params are supplied, user_id is not added.
        String tempUrl = "";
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
        // Both branches above put a "?" in the address, so every fixed parameter after this point
        // joins with "&".
        tempUrl += "&webPage_ver=2.0";
        if(!TextUtils.isEmpty(notifyParam))
            tempUrl += "&notifyParam=" + notifyParam;
        // gpid is a manifest meta-data value read through CommonUtil.getMetaValue, and cver is the
        // client version string. Neither value is URL-encoded.
        tempUrl += "&gpid=" + CommonUtil.getMetaValue(mContext, "KONGAD_APPKEY");
        tempUrl += "&cver=" + CommonUtil.getCverInfo(mContext);
        LogUtil.e("reader", "B-url : " + tempUrl);
        web_content_data.loadUrl(tempUrl);
    }

    /**
     * 获取用户的USERID
     * 
     * @return
     */
    private String getUserID() {
        // Reads the stored "user_id". If StorageUtils returns null, string concatenation in
        // loadWebData inserts the text "null".
        return StorageUtils.getUserLoginInfo(mContext, "user_id");
    }

    /**
     * 获取页面的加载Title
     * 
     * @param url 加载的链接
     * @return
     */
    private String getWebTitleName(String url) {
        // The url argument is ignored. The result is whatever title the current page last
        // reported, or null if none has arrived yet.
        return webTitle;
    }


    private boolean getWebPayUrl(String url) {
        // True only for a non-empty URL containing "pay.do". For example, ".../pay.do?x=1" gives
        // true, and null or "" gives false.
        if (!TextUtils.isEmpty(url) && url.contains("pay.do")) {
            return true;
        } else {
            return false;
        }
    }
    
    private int getRespStatus(String url) {
        // Returns -1 for every URL. With this body, the "> 400" checks in LoadWebViewClient never
        // choose the error branch.
        return -1;
    }

    /**
     * 点击返回事件的处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history while there is any. Because super.onKeyDown is not
        // called in that case, the default back handling and onBackPressed do not run. Otherwise
        // the default handling runs, which for back ends in onBackPressed and nextPage. fromSplash
        // also opens home first.
        boolean tmp = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_content_data.canGoBack()) {
            web_content_data.goBack();
            tmp = true;
        } else {
            if (fromSplash) {
                Intent intent = new Intent(this, HomeFramentActivity.class);
                startActivity(intent);
                this.finish();
            }
            tmp = super.onKeyDown(keyCode, event);
        }
        return tmp;
    }

    /**
     * 注册广播
     */
    private void regitsterBroadCast() {
        // Listens for the load-finished and insufficient-balance actions sent by the reading and
        // download code. It is registered on every onResume and paired with the unregisterReceiver
        // in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kongzhong.reader.load.over");
        filter.addAction("com.kongzhong.reader.buyAndDown.money.faile");
        registerReceiver(messageBroadcast, filter);
    }

    /**
     * The load-finished action closes the shared loading dialog opened by the read, download and
     * collect helpers. The balance-failure action shows CommonUtil's not-enough-money prompt. Any
     * other action is ignored.
     */
    private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.kongzhong.reader.load.over".equals(intent.getAction())) {
                dismissLoadingDialog();
            } else if("com.kongzhong.reader.buyAndDown.money.faile".equals(intent.getAction())){
                CommonUtil.showMoneyNotEnough(mContext);
            }
        }
    };

    private void showLoadingDialog(String mess) {
        // CommonUtil keeps one loading dialog for the whole app, so a later dismiss from any path,
        // including onPageFinished, closes it.
        CommonUtil.getInstance().showLoadingDialog(mess, BaseWebViewSplActivity.this, null);
    }

    private void dismissLoadingDialog() {
        CommonUtil.getInstance().dismissLoadingDialog();
    }

    /**
     * Handles navigation inside the page: link taps become new screens, failures show the local
     * error overlay, and network images are held back until a page finishes loading.
     */
    class LoadWebViewClient extends WebViewClient {
        private boolean init;
        private boolean isUrlLoad;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Taps are handled only when CommonUtil.doubleClick() returns true. Otherwise the tap
            // is dropped, because this method returns true in every case.
            if (CommonUtil.doubleClick()) {
                if(url.startsWith("kong://")){
                    url = url.replaceAll("kong://", "http://");
                }
                if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
                    loadErrorPage();
                } else {
                    if(getRespStatus(url) > 400){
                        loadErrorPage();
                    } else if (!CommonUtil.openOtherSite(mContext, url)) {
                        hidErrorPage();
                        Intent mIntent = new Intent(mContext, PersonalWebViewActivity.class);
                        mIntent.putExtra("url", url);
                        mIntent.putExtra("title_name", getWebTitleName(url));
                        startActivity(mIntent);
                        isUrlLoad = true;
                    }
                }
            }
            // Returning true tells the WebView not to load the URL itself, so this screen never
            // leaves its first page through a link.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error, including an unreachable host, shows the retry overlay before the
            // default handling runs.
            loadErrorPage();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Without a connection the error overlay is shown, and the rest of this method,
            // including super, is skipped.
            if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
                loadErrorPage();
            } else {
                if(getRespStatus(url) > 400){
                    loadErrorPage();
                } else {
                    // When isGoBack is set and the new page is a "pay.do" page with history behind
                    // it, the WebView steps back once. The flag is cleared either way, so it acts
                    // once per setting.
                    if (isGoBack) {
                        if (!TextUtils.isEmpty(url) && url.contains("pay.do") && web_content_data.canGoBack()) {
                            web_content_data.goBack();
                        }
                        isGoBack = false;
                    }
                    hidErrorPage();
                    
                    // Blocks network images while the page loads so the text renders first.
                    // onPageFinished unblocks them.
                    web_content_data.getSettings().setBlockNetworkImage(true);
                    
                    super.onPageStarted(view, url, favicon);
                }
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            // Unblocking images here makes the WebView fetch the images it held back during
            // loading. The shared loading dialog is also closed, since the page has finished.
            isUrlLoad = false;
            web_content_data.getSettings().setBlockNetworkImage(false);
            
            CommonUtil.getInstance().dismissLoadingDialog();
            super.onPageFinished(view, url);
        }
    }

    /**
     * Shows the page title in the header and sends load progress both to the local bar and, as a
     * broadcast, to other components.
     */
    class LoadWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Stores the title for getWebTitleName and shows it at once in title_name.
            webTitle = title;
            title_name.setText(webTitle);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. For example, 35 shows the bar at 35, and 100 hides it.
            // The broadcast is sent for every value, including 100, before the bar is updated.
            String url = view.getUrl();
            sendLoadProgressBroadcast(url, newProgress);
            if(newProgress == 100){
                pbLoadUrl.setVisibility(View.GONE);
            } else {
                // The bar is made visible again for the next page after a previous load hid it at
                // 100.
                if(pbLoadUrl.getVisibility() == View.GONE)
                    pbLoadUrl.setVisibility(View.VISIBLE);
                pbLoadUrl.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
        
        private void sendLoadProgressBroadcast(String url, int newProgress){
            // Broadcasts progress under a fixed action with the extras "progress" (int) and "url"
            // (the WebView's current URL, possibly null early in a load). Any registered receiver
            // in the system can receive it.
            Intent intent = new Intent();
            intent.setAction("com.kongzhong.reader.web.load.progress");
            intent.putExtra("progress", newProgress);
            intent.putExtra("url", url);
            sendBroadcast(intent);
        }
    }

    /**
     * Html页面调用的方法
     * 
     */
    final class JsListener {
        /**
         * These fields belong to the bridge object. mBookCollectRead here hides the activity field
         * of the same name, which webBookCollectRead uses.
         */
        private BookCollectRead mBookCollectRead;
        private BookDownLoadRead mBookDownLoadRead;
        final Handler handlerLink = new Handler();
        String phonenumber = "";

        /**
         * Annotated so that page JavaScript calling toString() gets the fixed name "JsListener".
         */
        @Override
        @JavascriptInterface
        public String toString() {
            return "JsListener";
        }

        private void bookFreeRead() {
            // Chooses among three paths based on what BookUpdateReader knows about the stored
            // book. With no online record, the chapter list is downloaded and the chapter fetched.
            // If the record is not of the online type, the list is downloaded only if
            // checkChpaterDownLoad says it is missing. Otherwise checkOnlineChapterUpdate runs,
            // and HandlerUpdateSimpleChapter finishes the work. bookId, chapterId and mIsTotal
            // must already be set.
            LogUtil.e("reader", "bookFreeRead.....");
            BookUpdateReader mBookUpdateReader = new BookUpdateReader();
            mBookUpdateReader.init(mContext, bookId);
            mBookUpdateReader.setmHandler(new HandlerUpdateSimpleChapter(mBookUpdateReader));
            // No record exists for this book yet, so the chapter list is always fetched, even if a
            // local copy exists.
            if (mBookUpdateReader.isBookOnlineNull(bookId)) {
                mBookFreeRead = new BookFreeRead();
                mBookFreeRead.init(BaseWebViewSplActivity.this, bookId);
                mBookFreeRead.setChapId(chapterId);
                if ("1".equals(mIsTotal)) {
                    // "1" in mIsTotal marks the book as bought whole. Any other value leaves
                    // BookFreeRead's default.
                    mBookFreeRead.setChapTotalBuy(true);
                }
                mBookFreeRead.setProgressPosition(progressPosition);
                
                // 获取用户的手机号码
                String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                        : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                String type = "1";
                // Uses the first entry of BusinessUtil.read_book_downloadtype as the download type
                // for this read.
                String downloadtype = BusinessUtil.read_book_downloadtype[0];
                mBookFreeRead.mkBookdir();
                mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                mBookFreeRead.setJump2Activity(true);
                // Integer.valueOf throws NumberFormatException for a non-numeric chapterId. The
                // content is fetched before the branch but used only for chapter "1".
                String chapterContent = mBookFreeRead.getChapterContent(bookId, Integer.valueOf(chapterId));

                // chapterId comes from queryChapterId, which returns "1" or a number string and
                // never null. Chapter 1 goes through freeDownload with the fetched content, and
                // every other chapter goes through preDownLoad with its id.
                if (chapterId.equals("1")) {
                    mBookFreeRead.freeDownload(phonenumber, bookId, chapterContent, type, downloadtype);
                } else {
                    mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type, downloadtype);
                }
                // The dialog stays until the load-finished broadcast, onPageFinished or onResume
                // closes it.
                showLoadingDialog("正在加载");
            } else if (!mBookUpdateReader.isBookOnlineType(bookId)) {
                mBookFreeRead = new BookFreeRead();
                mBookFreeRead.init(BaseWebViewSplActivity.this, bookId);
                mBookFreeRead.setChapId(chapterId);
                if ("1".equals(mIsTotal)) {
                    mBookFreeRead.setChapTotalBuy(true);
                }
                mBookFreeRead.setProgressPosition(progressPosition);
                
                // 获取用户的手机号码
                String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                        : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                String type = "1";
                String downloadtype = BusinessUtil.read_book_downloadtype[0];
                // The chapter list is downloaded again only when checkChpaterDownLoad reports it
                // as not downloaded.
                if (!mBookFreeRead.checkChpaterDownLoad()) {
                    mBookFreeRead.mkBookdir();
                    mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                }
                mBookFreeRead.setJump2Activity(true);
                if (chapterId.equals("1")) {
                    // For chapter 1, the value from getChapterContent takes the chapter-id slot of
                    // preDownLoad, as in the first branch's freeDownload call.
                    mBookFreeRead.preDownLoad(phonenumber, bookId, mBookFreeRead.getChapterContent(bookId, Integer.valueOf(chapterId)), type, downloadtype);
                } else {
                    mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type, downloadtype);
                }
                showLoadingDialog("正在加载");
            } else {
                // No loading dialog is shown on this path. HandlerUpdateSimpleChapter receives the
                // update result and shows the dialog when it starts a download.
                mBookUpdateReader.checkOnlineChapterUpdate(bookId);
            }
        }

        private void bookChapterFreeRead() {
            // Uses the chapter given by the page. "0" in mIsTotal reads that chapter on its own.
            // "1" with mIsFreeChap "1" goes to the whole-book item download. "1" otherwise reads
            // the chapter marked as bought whole. Any other mIsTotal value does nothing.
            if ("0".equals(mIsTotal)) {
                mBookFreeRead = new BookFreeRead();
                mBookFreeRead.init(BaseWebViewSplActivity.this, bookId);
                mBookFreeRead.setChapId(chapterId);
                // setAutoVis(true) is set on both single-chapter paths in this method, unlike
                // bookFreeRead.
                mBookFreeRead.setAutoVis(true);

                // 获取用户的手机号码
                String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                        : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                String type = "1";
                String downloadtype = BusinessUtil.read_book_downloadtype[0];
                if (!mBookFreeRead.checkChpaterDownLoad()) {
                    mBookFreeRead.mkBookdir();
                    mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                }
                mBookFreeRead.setJump2Activity(true);
                mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type, downloadtype);
                showLoadingDialog("正在加载");
            } else if ("1".equals(mIsTotal)) {
                if ("1".equals(mIsFreeChap)) {
                    // A whole-book purchase with a free chapter goes through BookDownLoadRead
                    // instead of BookFreeRead. It needs login and shows no loading dialog here.
                    bookDownloadTotalChapterItem();
                } else {
                    mBookFreeRead = new BookFreeRead();
                    mBookFreeRead.init(BaseWebViewSplActivity.this, bookId);
                    mBookFreeRead.setChapId(chapterId);
                    mBookFreeRead.setAutoVis(true);
                    mBookFreeRead.setChapTotalBuy(true);

                    // 获取用户的手机号码
                    String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                            : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                    String type = "1";
                    String downloadtype = BusinessUtil.read_book_downloadtype[0];
                    if (!mBookFreeRead.checkChpaterDownLoad()) {
                        mBookFreeRead.mkBookdir();
                        mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                    }
                    mBookFreeRead.setJump2Activity(true);
                    mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type, downloadtype);
                    showLoadingDialog("正在加载");
                }
            }
        }

        
        /**
         * 登录用户下载图书
         */
        private void bookDownloadChapter() {
            // setType uses the activity field type set by on_downLoad. The local type "1" declared
            // below hides it only for the rest of the method. A logged-out user gets
            // ShowDialogActivity and nothing is downloaded.
            mBookDownLoadRead = new BookDownLoadRead();
            mBookDownLoadRead.init(BaseWebViewSplActivity.this, bookId);
            mBookDownLoadRead.setType(type);
            mBookDownLoadRead.setToDownloadPage(true);
            // 获取用户的手机号码
            String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                    : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
            String type = "1";
            String downloadtype = BusinessUtil.read_book_downloadtype[0];

            if (BusinessUtil.isLogin(mContext)) {
                // When the book is not yet downloaded, the chapter list and book info are fetched,
                // starting from chapter "1".
                if (!mBookDownLoadRead.checkDownLoad()) {
                    mBookDownLoadRead.mkBookdir();
                    mBookDownLoadRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                    mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1", type, downloadtype);
                    showLoadingDialog("正在加载");
                } else {
                    BookUpdateReader mBookUpdateReader = new BookUpdateReader();
                    mBookUpdateReader.init(mContext, bookId);
                    mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
                    // When the book is downloaded, BookUpdateReader chooses the next step. With no
                    // online record, the book is fetched as a new download. An online-type book is
                    // checked for chapter updates, and HandlerUpdateChapter reacts to the result.
                    // Otherwise the download page opens at once.
                    if (mBookUpdateReader.isBookOnlineNull(bookId)) {
                        mBookDownLoadRead.mkBookdir();
                        mBookDownLoadRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                        mBookDownLoadRead.getBookInfo(phonenumber, bookId, "1", type, downloadtype);
                        showLoadingDialog("正在加载");
                    } else if (mBookUpdateReader.isBookOnlineType(bookId)) {
                        showLoadingDialog("正在加载");
                        mBookUpdateReader.checkOnlineChapterUpdate(bookId);
                    } else {
                        mBookDownLoadRead.toDownloadPage();
                    }
                }
            } else {
                Intent mIntent = new Intent(BaseWebViewSplActivity.this, ShowDialogActivity.class);
                startActivity(mIntent);
            }
        }
        
        private void bookDownloadTotalChapterPre(){
            // Calls bookDownloadTotalChapter and does nothing else.
            bookDownloadTotalChapter();
        }
        
        
        private void bookDownloadTotalChapter() {
            // Whole-book download. setHint and setTotal are set before the login check. When
            // logged in, BookDownLoadRead is given its own handlerDownload, and preDownLoad runs
            // with an empty chapter id, type "2" and download type "2". No loading dialog is shown
            // here.
            mBookDownLoadRead = new BookDownLoadRead();
            mBookDownLoadRead.init(BaseWebViewSplActivity.this, bookId);
            mBookDownLoadRead.setType(type);
            mBookDownLoadRead.setHint(true);
            mBookDownLoadRead.setTotal(true);
            if (BusinessUtil.isLogin(mContext)) {
                mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);

                // 获取用户的手机号码
                String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                        : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                String type = "2";
                mBookDownLoadRead.preDownLoad(phonenumber, bookId, "", type, "2");
            } else {
                Intent mIntent = new Intent(BaseWebViewSplActivity.this, ShowDialogActivity.class);
                startActivity(mIntent);
            }
        }

        private void bookDownloadTotalChapterItem() {
            // Like bookDownloadTotalChapter, but the chapter to open, the bought-whole flag and
            // the jump to the reader are set, and there is no hint. bookChapterFreeRead uses it
            // when the page reports a free chapter in a book bought whole.
            mBookDownLoadRead = new BookDownLoadRead();
            mBookDownLoadRead.init(BaseWebViewSplActivity.this, bookId);
            mBookDownLoadRead.setType(type);
            mBookDownLoadRead.setTotal(true);
            mBookDownLoadRead.setChapId(chapterId);
            mBookDownLoadRead.setChapTotalBuy(true);
            mBookDownLoadRead.setJump2Activity(true);
            if (BusinessUtil.isLogin(mContext)) {
                mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
                // 获取用户的手机号码
                String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                        : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                String type = "2";
                mBookDownLoadRead.preDownLoad(phonenumber, bookId, "", type, "2");
            } else {
                Intent mIntent = new Intent(BaseWebViewSplActivity.this, ShowDialogActivity.class);
                startActivity(mIntent);
            }
        }

        private void bookCollectRead() {
            // Adds the book to the shelf, always starting at chapter "1". A book already on the
            // shelf only gets a toast. Otherwise its directory is made and the first chapter
            // download starts behind a loading dialog.
            mBookCollectRead = new BookCollectRead();
            mBookCollectRead.init(BaseWebViewSplActivity.this, bookId);
            mBookCollectRead.setChapId("1");
            // 获取用户的手机号码
            String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                    : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
            String type = "1";
            String downloadtype = BusinessUtil.read_book_downloadtype[0];
            if (mBookCollectRead.isBookShelfItemEx()) {
                Toast.makeText(mContext, "已经收藏", Toast.LENGTH_LONG).show();
            } else {
                mBookCollectRead.mkBookdir();
                mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type, downloadtype);
                showLoadingDialog("正在加载");
            }
        }
        
        /**
         * 免费阅读
         * 
         * @param mBookId
         * @param isTotal
         */
        public void on_freeRead(final String mBookId, final String isTotal) {
            // The fields are written on the bridge thread as soon as the call arrives. The chapter
            // is resolved on the main thread, and only when CommonUtil.doubleClick() allows it.
            // Without @JavascriptInterface, page JavaScript can call this only on API levels below
            // 17.
            bookId = mBookId;
            mIsTotal = isTotal;
            
            h.post(new Runnable() {
                @Override
                public void run() {
                    if(CommonUtil.doubleClick()){
                        chapterId = queryChapterId(mBookId);
                        bookFreeRead();
                    }
                }
            });
        }
        
        private String queryChapterId(String bookId){
            // Resumes where the reader left off. A stored chapter index of 4 (0-based) gives
            // chapter id "5" and also loads the saved progressPosition. No stored row gives "1"
            // and leaves progressPosition unchanged.
            DaoColumn mDaoColumn = new DaoColumn(mContext, BookOnlineColumn.class);
            BookOnlineColumn mBookOnlineColumn = mDaoColumn.queryByOnlineId(bookId);
            String result;
            if(mBookOnlineColumn != null){
                progressPosition = mBookOnlineColumn.getProgressPosition();
                result = String.valueOf(mBookOnlineColumn.getChapterIndex() + 1);
            }else {
                result = "1";
            }
            return result;
        }

        /**
         * 免费阅读
         * 
         * @param mBookId
         * @param mChapter
         * @param isTotal
         */
        public void on_freeRead(final String mBookId, final String mChapter, final String isTotal, final String isFreeChap) {
            // Unlike the two-argument form, the chapter comes from the page, there is no database
            // lookup and no doubleClick gate, and mIsFreeChap is also set before
            // bookChapterFreeRead runs on the main thread.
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
         * 下载
         * 
         * @param mBookId
         * @param mType
         */
        public void on_downLoad(final String mBookId, final String mType) {
            // "3" downloads chapters through bookDownloadChapter, "2" downloads the whole book,
            // and any other type is ignored. The type field is also read later by setType inside
            // those helpers.
            bookId = mBookId;
            type = mType;
            h.post(new Runnable() {

                @Override
                public void run() {
                    // mType 为 2执行下载所有章节
                    if ("3".equalsIgnoreCase(mType)) {
                        bookDownloadChapter();
                    } else if ("2".equalsIgnoreCase(mType)) {
                        bookDownloadTotalChapterPre();
                    }
                }
            });
        }

        /**
         * 收藏
         * 
         * @param mBookId
         */
        public void on_collect(final String mBookId) {
            // Sets the book id and runs bookCollectRead on the main thread. This method has no
            // @JavascriptInterface annotation either.
            bookId = mBookId;
            h.post(new Runnable() {

                @Override
                public void run() {
                    bookCollectRead();
                }
            });
        }
        
        /**
         * 跳转到书架
         */
        @JavascriptInterface
        public void on_bookshelf(){
            // Finishes this screen, closes the home menu if the static sm reports it as showing,
            // and switches the static ContentFragment pager to page 0. The sibling methods below
            // do the same with pages 1, 2 and 3. A null pager only skips the page switch.
            handlerLink.post(new Runnable() {
                
                @Override
                public void run() {
                    BaseWebViewSplActivity.this.finish();
                    if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()){
                        HomeFramentActivity.sm.toggle();
                    }
                    if(ContentFragment.mPager != null){
                        ContentFragment.mPager.setCurrentItem(0);
                    }
                }
            });
        }
        
        /**
         * 跳转到书店
         */
        @JavascriptInterface
        public void on_bookstore(){
            // Same as on_bookshelf but selects pager page 1.
            handlerLink.post(new Runnable() {
                
                @Override
                public void run() {
                    BaseWebViewSplActivity.this.finish();
                    if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()){
                        HomeFramentActivity.sm.toggle();
                    }
                    if(ContentFragment.mPager != null){
                        ContentFragment.mPager.setCurrentItem(1);
                    }
                }
            });
        }
        
        /**
         * 跳转到书城分类
         */
        @JavascriptInterface
        public void on_bookCategory(){
            // Same as on_bookshelf but selects pager page 2.
            handlerLink.post(new Runnable() {
                
                @Override
                public void run() {
                    BaseWebViewSplActivity.this.finish();
                    if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()){
                        HomeFramentActivity.sm.toggle();
                    }
                    if(ContentFragment.mPager != null){
                        ContentFragment.mPager.setCurrentItem(2);
                    }
                }
            });
        }
        
        /**
         * 跳转到个人中心
         */
        @JavascriptInterface
        public void on_bookPersonal(){
            // Same as on_bookshelf but selects pager page 3.
            handlerLink.post(new Runnable() {
                
                @Override
                public void run() {
                    BaseWebViewSplActivity.this.finish();
                    if(HomeFramentActivity.sm != null && HomeFramentActivity.sm.isMenuShowing()){
                        HomeFramentActivity.sm.toggle();
                    }
                    if(ContentFragment.mPager != null){
                        ContentFragment.mPager.setCurrentItem(3);
                    }
                }
            });
        }
        
        /**
         * 跳转到个人中心-绑定手机号
         */
        @JavascriptInterface
        public void on_bindPhone(){
            // Runs onClick_Binding_Event on the main thread. That method uses the login fields
            // refreshed by the isLogin() method.
            handlerLink.post(new Runnable() {
                
                @Override
                public void run() {
                    onClick_Binding_Event();
                }
            });
        }

        /**
         * 跳转到图书信息页面
         * 
         * @param bookId 点击区域对应的图书ID
         */
        @JavascriptInterface
        public void on_bookinfo(String bookId) {
            // Starts the book detail screen straight from the bridge call, without posting to a
            // handler. The id is passed through unchecked, and the channel, special and label
            // openers below follow the same pattern.
            Intent mIntent = new Intent(mContext, BookInfoActivity.class);
            mIntent.putExtra("bookId", bookId);
            mContext.startActivity(mIntent);
        }

        /**
         * 跳转到图书频道页面
         * 
         * @param channelId 点击区域对应的频道ID
         */
        @JavascriptInterface
        public void on_bookchannel(String channelId) {
            Intent mIntent = new Intent(mContext, BookChannelActivity.class);
            mIntent.putExtra("channelId", channelId);
            mContext.startActivity(mIntent);
        }

        /**
         * 跳转到图书专题信息页面
         * 
         * @param specialId 点击区域对应的图书专题ID
         */
        @JavascriptInterface
        public void on_bookspecialinfo(String specialId) {
            Intent mIntent = new Intent(mContext, BookSpecialInfoActivity.class);
            mIntent.putExtra("specialId", specialId);
            mContext.startActivity(mIntent);
        }

        /**
         * 跳转到图书专题页面
         */
        @JavascriptInterface
        public void on_bookspeciallist() {
            Intent mIntent = new Intent(mContext, BookTopicList.class);
            mContext.startActivity(mIntent);
        }

        /**
         * 跳转到图书搜索页面
         */
        @JavascriptInterface
        public void on_booksearch() {
            mContext.startActivity(SearchBookActivity.newIntent(mContext));
        }
        
        /**
         * 跳转到特价页面
         */
        @JavascriptInterface
        public void on_bookspecialprice() {
            Intent mSpecialPrice = new Intent(mContext, BookNewSpecialPriceActivity.class);
            mContext.startActivity(mSpecialPrice);
        }

        /**
         * 跳转到图书标签页面
         */
        @JavascriptInterface
        public void on_booklabel(String labelId) {
            Intent mIntent = new Intent(mContext, TestViewPagerActivity.class);
            mIntent.putExtra("labelId", labelId);
            mContext.startActivity(mIntent);
        }

        /**
         * 跳转到图书书评页面
         */
        @JavascriptInterface
        public void on_bookcommentlist(String bookId) {
            Intent mIntent = new Intent(mContext, TestCommentListActivity.class);
            mIntent.putExtra("bookId", bookId);
            mContext.startActivity(mIntent);
        }

        /**
         * 跳转到书籍的阅读页面
         * 
         * @param bookId
         * @param bookName
         */
        @JavascriptInterface
        public void on_bookread(String bookId, String bookName, String author, int chapterIndex, int maxChapterIndex, boolean isChapTotalBuy, String bookCoverUrl,
                String des, String bookFreeStatus) {
            // Records the book in the application before opening the reader, so TurnPageActivity
            // can find it by bookId. bookFreeStatus is passed through as an intent extra.
            PocketreadingApplication pocketreadingApplication = (PocketreadingApplication) getApplication();
            pocketreadingApplication.insertBook(bookId, bookName, author, chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, des);
            Intent intent = new Intent(getApplicationContext(), TurnPageActivity.class);
            intent.putExtra("bookId", bookId);
            intent.putExtra("bookFreeStatus", bookFreeStatus);
            startActivity(intent);
        }

        /**
         * 跳转到书籍的排行页面
         * 
         * @param param
         */
        @JavascriptInterface
        public void on_bookrank(String param) {
            // Needs both static rank arrays to be loaded. The first id is the initial tab, and
            // both full arrays go along with the page's param. Until they are loaded, only a wait
            // toast is shown.
            if(BusinessUtil.rankDataIdArr != null && BusinessUtil.rankDataTypeArr != null){
                Intent intent = new Intent(mContext, RankViewPagerActivity.class);
                intent.putExtra("rankParam", param);
                intent.putExtra("rankDataId", BusinessUtil.rankDataIdArr[0]);
                intent.putExtra("rankDataIdArr", BusinessUtil.rankDataIdArr);
                intent.putExtra("rankDataTypeArr", BusinessUtil.rankDataTypeArr);
                startActivity(intent);
            } else {
                Toast.makeText(mContext, "获取数据中，请稍等", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 跳转到电子书排行列表页面
         * 
         * @param rankId 排行列表的ID
         */
        @JavascriptInterface
        public void on_bookrankList(String rankId) {
            Intent mIntent = new Intent(mContext, BookNewRankListActivity.class);
            mIntent.putExtra("rankId", rankId);
            mContext.startActivity(mIntent);
        }

        /**
         * 跳转到消息中心页面
         */
        @JavascriptInterface
        public void on_bookmsg() {
            // Checks the stored user_id directly instead of the isLogin field, so a login made
            // since the last onResume is already counted.
            boolean isLogin = false;
            String userId = StorageUtils.getUserLoginInfo(mContext, "user_id");
            if (!TextUtils.isEmpty(userId)) {
                isLogin = true;
            } else {
                isLogin = false;
            }
            if (!isLogin) {
                Intent mIntent = new Intent(mContext, BookLoginActivity.class);
                mContext.startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(mContext, NotificationCenterActivity.class);
                mContext.startActivity(mIntent);
            }
        }

        /**
         * 跳转到用户反馈页面
         */
        @JavascriptInterface
        public void on_bookfeedback() {
            startActivity(new Intent(mContext, FeedbackActivity.class));
        }

        /**
         * 收藏图书
         * 
         * @param mBookId
         */
        @JavascriptInterface
        public void on_bookCollect(String mBookId, String maxChapterIndex, String mBookFreeStatus) {
            // Collects through the activity-level webBookCollectRead, which also takes the chapter
            // count and free status. It runs on the bridge thread and shows no loading dialog.
            webBookCollectRead(mBookId, maxChapterIndex, mBookFreeStatus);
        }

        /**
         * 跳转到云同步图书页面
         */
        @JavascriptInterface
        public void on_cloudSynBook() {
            startActivity(new Intent(mContext, CloudSynBookActivity.class));
        }

        /**
         * 跳转到关于页面
         */
        @JavascriptInterface
        public void on_about() {
            startActivity(new Intent(mContext, AboutActivity.class));
        }

        /**
         * 用户资料编辑
         */
        @JavascriptInterface
        public void on_UserEdit() {
            startActivity(new Intent(mContext, BookUserEditActivity.class));
        }

        JsListener() {

        }

        /**
         * 昵称编辑
         */
        @JavascriptInterface
        public void on_UserNicknameEdit() {
            // Opens the nickname editor with request code 100 for a result.
            Intent mIntentNickname = new Intent(mContext, BookUserNicknameEditActivity.class);
            startActivityForResult(mIntentNickname, 100);
        }

        /**
         * 充值记录
         */
        @JavascriptInterface
        public void on_RechargeRecord() {
            // Relies on the isLogin field, refreshed in onCreate and onResume. The same gate
            // protects the consume, recharge, invite and password entry points.
            if (!isLogin) {
                Intent mIntent = new Intent(mContext, BookLoginActivity.class);
                mContext.startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(mContext, RechargeRecordPageActivity.class);
                mContext.startActivity(mIntent);
            }
        }

        /**
         * 消费记录
         */
        @JavascriptInterface
        public void on_ConsumeRecord() {
            if (!isLogin) {
                Intent mIntent = new Intent(mContext, BookLoginActivity.class);
                mContext.startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(mContext, ConsumePageActivity.class);
                mContext.startActivity(mIntent);
            }
        }

        /**
         * 签到
         * 
         */
        @JavascriptInterface
        public void checkIn() {
            LogUtil.e("BaseWebViewActivity", "checkIn()");
            // Records a check-in by storing "checkIn" = true in the private "checkIn" preferences
            // file (mode 0 is MODE_PRIVATE). Nothing here clears it.
            SharedPreferences checkInPreferences = getSharedPreferences("checkIn", 0);
            checkInPreferences.edit().putBoolean("checkIn", true).commit();
        }
        
        /**
         * 签到(抽奖)
         * 
         */
        @JavascriptInterface
        public void checkInLottery() {
            LogUtil.e("BaseWebViewActivity", "checkInLottery()");
            // Same preferences file as checkIn, but under the key "checkInLottery".
            SharedPreferences checkInPreferences = getSharedPreferences("checkIn", 0);
            checkInPreferences.edit().putBoolean("checkInLottery", true).commit();
        }

        /**
         * 分享
         */
        @JavascriptInterface
        public void shareActivity(String title, String des, String activityUrl, String iconUrl) {
            // The icon cache path is portrait/<lower-case MD5 of iconUrl>.jpg under
            // StorageUtils.FILE_ROOT. loadActivityIcon writes to the same name, so a second share
            // of the same icon skips the download.
            String activityImagPath = StorageUtils.FILE_ROOT + "/portrait/" + Md5Util.getMD5Str(iconUrl).toLowerCase() + ".jpg";
            if (new File(activityImagPath).exists()) {
                showShare2WeichatDialog(title, activityImagPath, des, activityUrl);
            } else {
                loadActivityIcon(title, des, activityUrl, iconUrl);
            }
        }

        /**
         * 在线充值
         */
        @JavascriptInterface
        public void on_Recharge() {
            if (!isLogin) {
                Intent mIntent_ = new Intent(mContext, BookLoginActivity.class);
                mContext.startActivity(mIntent_);
            } else {

                // 获取用户的手机号码
                String mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                        : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");

                String userName = StorageUtils.getUserLoginInfo(mContext, "user_name") == null ? ""
                        : StorageUtils.getUserLoginInfo(mContext, "user_name");

                Intent mIntent_ = new Intent(mContext, RechargeWebViewActivity.class);

                String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber=" + mobilenumber + "&user_name=" + userName;
                mIntent_.putExtra("url", requestUrl);
                mIntent_.putExtra("title_name", mContext.getString(R.string.my_recharge));
                startActivity(mIntent_);
            }
        }

        /**
         * 分享注册
         */
        @JavascriptInterface
        public void on_InviteReg() {
            if (!isLogin) {
                Intent mIntent = new Intent(mContext, BookLoginActivity.class);
                mContext.startActivity(mIntent);
            } else {
                Intent intent = new Intent(mContext, InviteRegActivity.class);
                startActivity(intent);
            }
        }

        /**
         * 修改密码
         */
        @JavascriptInterface
        public void on_UpdatePassword() {

            if (!isLogin) {
                Intent mIntent = new Intent(mContext, BookLoginActivity.class);
                mContext.startActivity(mIntent);
            } else {
                Intent mIntentMima = new Intent(mContext, UpdatePasswordActivity.class);
                mContext.startActivity(mIntentMima);
            }

        }

        /**
         * 忘记密码
         */
        @JavascriptInterface
        public void on_ForgotPassword() {

            Intent mIntentMima = new Intent(mContext, ForgotPasswordActivity.class);
            mContext.startActivity(mIntentMima);
        }

        /**
         * 切换账号
         */
        @JavascriptInterface
        public void on_ChangeUser() {
            Intent mIntentMima = new Intent(mContext, BookLoginActivity.class);
            mContext.startActivity(mIntentMima);
        }

        /**
         * Reacts to the BookUpdateReader result for bookDownloadChapter and uses that method's
         * mBookDownLoadRead. Code 0 carries the zip path in obj: it is unzipped into the book's
         * online folder, deleted even if unzipping failed, and then the shelf is updated and the
         * download page opened. Code 1 starts the chapter download, and code 2 opens the download
         * page directly.
         */
        class HandlerUpdateChapter extends Handler {
            private BookUpdateReader mBookUpdateReader;

            public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
                this.mBookUpdateReader = bookUpdateReader;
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
        
        /**
         * Result handler for bookFreeRead's update check. Code 1 repeats the no-record path and
         * code 2 repeats the not-online-type path, except that chapter 1 uses preDownLoad with the
         * chapter content. It reads bookId, chapterId, mIsTotal and progressPosition at the time
         * the message arrives, not when the check started. Other codes do nothing.
         */
        class HandlerUpdateSimpleChapter extends Handler {
            private BookUpdateReader mBookUpdateReader;
            private String phonenumber;
            private String type;
            private String downloadtype;

            public HandlerUpdateSimpleChapter(BookUpdateReader bookUpdateReader) {
                this.mBookUpdateReader = bookUpdateReader;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        mBookFreeRead = new BookFreeRead();
                        mBookFreeRead.init(BaseWebViewSplActivity.this, bookId);
                        mBookFreeRead.setChapId(chapterId);
                        if ("1".equals(mIsTotal)) {
                            mBookFreeRead.setChapTotalBuy(true);
                        }
                        mBookFreeRead.setProgressPosition(progressPosition);
                        
                        // 获取用户的手机号码
                        phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                                : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                        type = "1";
                        downloadtype = BusinessUtil.read_book_downloadtype[0];
                        mBookFreeRead.mkBookdir();
                        mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                        mBookFreeRead.setJump2Activity(true);
                        if (chapterId.equals("1")) {
                            mBookFreeRead.preDownLoad(phonenumber, bookId, mBookFreeRead.getChapterContent(bookId, Integer.valueOf(chapterId)), type, downloadtype);
                        } else {
                            mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type, downloadtype);
                        }
                        showLoadingDialog("正在加载");
                        break;
                    case 2:
                        mBookFreeRead = new BookFreeRead();
                        mBookFreeRead.init(BaseWebViewSplActivity.this, bookId);
                        mBookFreeRead.setChapId(chapterId);
                        if ("1".equals(mIsTotal)) {
                            mBookFreeRead.setChapTotalBuy(true);
                        }
                        mBookFreeRead.setProgressPosition(progressPosition);
                        
                        // 获取用户的手机号码
                        phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                                : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
                        type = "1";
                        downloadtype = BusinessUtil.read_book_downloadtype[0];
                        if (!mBookFreeRead.checkChpaterDownLoad()) {
                            mBookFreeRead.mkBookdir();
                            mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookId);
                        }
                        mBookFreeRead.setJump2Activity(true);
                        if (chapterId.equals("1")) {
                            mBookFreeRead.preDownLoad(phonenumber, bookId, mBookFreeRead.getChapterContent(bookId, Integer.valueOf(chapterId)), type, downloadtype);
                        } else {
                            mBookFreeRead.preDownLoad(phonenumber, bookId, chapterId, type, downloadtype);
                        }
                        showLoadingDialog("正在加载");
                        break;
                }
            }
        }
        
        
        /**
         * A DialogsInterface whose dialogExit callback starts the whole-book download.
         */
        class ConfimDialog implements DialogsInterface {

            @Override
            public void dialogExit() {
                bookDownloadTotalChapter();
            }
        }
    }

    /**
     * An AsyncTask that passes its first argument to loadWebData when the argument is non-empty,
     * and returns null. The other callbacks are empty.
     */
    @SuppressWarnings("unused")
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
    
    /**
     * Logged in means a non-empty stored "user_id". temp_phonenumber is filled from the stored
     * "user_name" for the comparison in onClick_Binding_Event.
     */
    private void isLogin() {
        temp_userid = StorageUtils.getUserLoginInfo(this, "user_id");
        this.temp_phonenumber = StorageUtils.getUserLoginInfo(this, "user_name");
        if (!TextUtils.isEmpty(temp_userid)) {
            isLogin = true;
        } else {
            isLogin = false;
        }
    }
    
    private String temp_phonenumber;
    private String temp_userid="";

    /**
     * Logged-out users go to login. When the stored user name equals the user id, ignoring case,
     * registration opens. Otherwise phone binding opens.
     */
    public void onClick_Binding_Event() {
        if (!isLogin) {
            Intent mIntentLogin = new Intent(this, BookLoginActivity.class);
            startActivity(mIntentLogin);
        } else {
            if (temp_phonenumber.equalsIgnoreCase(temp_userid)) {// 如果手机号等于用户ID
                Intent mIntentReg = new Intent(this, BookRegActivity.class);
                startActivity(mIntentReg);
            } else {
                Intent mIntentBindPhone = new Intent(this, BindPhonedActivity.class);
                startActivity(mIntentBindPhone);
            }

        }
    }
    
    private void webBookCollectRead(String mBookId, String maxChapterIndex, String mBookFreeStatus) {
        // Free status "3" clears the bought-whole flag and "2" sets it. Any other value keeps
        // BookCollectRead's default. Unlike the bridge's bookCollectRead, the max chapter index is
        // set and no loading dialog is shown.
        mBookCollectRead = new BookCollectRead();
        mBookCollectRead.init(mContext, mBookId);

        mBookCollectRead.setMaxChapterIndex(maxChapterIndex);
        if ("3".equalsIgnoreCase(mBookFreeStatus)) {
            mBookCollectRead.setChapTotalBuy(false);
        } else if ("2".equalsIgnoreCase(mBookFreeStatus)) {
            mBookCollectRead.setChapTotalBuy(true);
        }
        mBookCollectRead.setChapId("1");
        // 获取用户的手机号码
        String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
        String type = "1";
        String downloadtype = BusinessUtil.read_book_downloadtype[0];
        if (mBookCollectRead.isBookShelfItemEx()) {
            Toast.makeText(mContext, "已经收藏", Toast.LENGTH_LONG).show();
        } else {
            mBookCollectRead.mkBookdir();
            mBookCollectRead.preDownLoad(phonenumber, mBookId, "1", type, downloadtype);
        }
    }
    
    
    private void shareActivityByPlatform(final String activityTitle, final String activityImagPath, final String activityDes, final String activityUrl){
        // Opens the share dialog only when the icon file already exists. Otherwise it does
        // nothing.
        File file = new File(activityImagPath);
        if(file.exists()){
            showShare2WeichatDialog(activityTitle, activityImagPath, activityDes, activityUrl);
        }
    }
    
    private void loadActivityIcon(final String title, final String des, final String activityUrl, final String iconUrl){
        
        // The file name must match the one built in shareActivity so that a later share finds the
        // cached icon.
        final String iconFileName = Md5Util.getMD5Str(iconUrl).toLowerCase();
        final Handler handler = new Handler(){
            
            // Every result first closes the loading dialog opened below. Code -1 shows a failure
            // toast, and code 1 opens the share dialog with the cached icon path.
            public void handleMessage(android.os.Message msg) {
            	CommonUtil.getInstance().dismissLoadingDialog();
                switch(msg.what){
                    case -1:
                        Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        showShare2WeichatDialog(title, StorageUtils.FILE_ROOT + "/portrait/" + iconFileName + ".jpg", des, activityUrl);
                        break;
                }
                super.handleMessage(msg);
            };
        };
        CommonUtil.getInstance().showLoadingDialog("加载中...", this, null, false);
        new Thread(){
            // Downloads the icon, decodes it, creates the portrait folder if needed, and writes it
            // as JPEG at quality 80. Any exception, including a null bitmap when the data cannot
            // be decoded, sends -1 to the handler instead of 1.
            public void run() {
                try {
                    // This log line prints the activity's url field, not iconUrl.
                    LogUtil.e("startDownActivityIcon", "startDownActivityIcon:" + url);
                    try{
                        URL url = new URL(iconUrl);
                        InputStream is=url.openStream();
                        Bitmap bitmap= BitmapFactory.decodeStream(is); 
                        
                        File dirFile = new File(StorageUtils.FILE_ROOT + "/portrait/");
                        if(!dirFile.exists()){
                            // mkdir creates only the last folder level, so StorageUtils.FILE_ROOT
                            // must already exist for the write below to succeed.
                            dirFile.mkdir();
                        }
                        File myCaptureFile = new File(StorageUtils.FILE_ROOT + "/portrait/" + iconFileName + ".jpg");
                        if(myCaptureFile.exists()) {
                            // deleteOnExit only schedules removal when the VM exits. The
                            // FileOutputStream below still overwrites the existing file now.
                            myCaptureFile.deleteOnExit();
                        } else {
                            myCaptureFile.createNewFile();
                        }
                        
                        BufferedOutputStream bos= new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                        bitmap.compress(Bitmap.CompressFormat.JPEG,80,bos);
                        bos.flush();
                        bos.close();
                        is.close();
                        handler.sendEmptyMessage(1);
                    } catch(MalformedURLException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    } catch(IOException e){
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
    
    private void initWeichat() {
        // Creates the WeChat SDK API object with the app key from CommonUtil and signature
        // checking turned off. send2Weichat and send2WeixinFriend use it.
        weiChatAppID = CommonUtil.getInstance().getWeichatKey();

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, weiChatAppID,
                                       false);
    }
    
    private void initQQ(){
        // Creates the Tencent SDK instance with the QQ app id from the manifest meta-data. The QQ
        // and QZone share buttons use it.
        qqAppID = MetaDataUtil.getInstance().getQQAppID(this);
        // 注册app，便于qq sdk往QQ发送相应Intent
        mTencent = Tencent.createInstance(qqAppID, getApplicationContext());
    }
    
    /**
     * 发送到微信
     * @param activityTitle
     * @param activityImagPath
     * @param activityDes
     * @param activityUrl
     */
    public void send2Weichat(String activityTitle, String activityImagPath, String activityDes, String activityUrl) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // Shares a web-page card whose thumbnail comes from ImageLoaderLocal with arguments 80 and
        // 100 and is converted to bytes. The scene is read from isTimeline, so callers must set
        // that flag first, as send2Weixin and send2WeixinFriend do.
        webpage.webpageUrl = activityUrl;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = activityTitle;
        msg.description = activityDes;
        Bitmap thumb = ImageLoaderLocal.getLoacalBitmap(activityImagPath, 80, 100);
        msg.thumbData = WeichatUtil.bmpToByteArray(thumb, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // 发送请求
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Makes a unique request tag by appending the current time in milliseconds. For example,
        // "webpage" at 12345 ms gives "webpage12345". A null type gives just the time.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * Chooses between the timeline and session scenes in send2Weichat. It is reset to false each
     * time the share dialog opens.
     */
    boolean isTimeline = false;
    
    Dialog share2WeichatDialog;
    private void showShare2WeichatDialog(final String activityTitle, final String activityImagPath, final String activityDes, final String activityUrl) {
        // Any dialog that is showing is dismissed, and the reference is set to null, so the check
        // below always passes and a new dialog, with listeners bound to this call's title, image,
        // text and URL, is built on every call.
        isTimeline = false;
        if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
            share2WeichatDialog.dismiss();
        }
        share2WeichatDialog = null;
        if (share2WeichatDialog == null) {
            share2WeichatDialog = new Dialog(BaseWebViewSplActivity.this, R.style.readerPopDialog);
            LinearLayout layout = (LinearLayout) ((LayoutInflater) BaseWebViewSplActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.share_weichat_layout, null);
            
            // The two WeChat rows are hidden when CommonUtil says WeChat sharing is off. Their
            // click handlers below are still attached.
            if(!CommonUtil.getInstance().isShowWeiXinShare()){
                layout.findViewById(R.id.llWeixin).setVisibility(View.GONE);
                layout.findViewById(R.id.llWeixinFriend).setVisibility(View.GONE);
            }

            layout.findViewById(R.id.llSinaWeibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareLoading();
                    // ShareSDK targets receive the URL and description joined by a space as text,
                    // plus the local icon path. Results come back through onComplete, onCancel or
                    // onError, which close the share loading dialog.
                    CommonUtil.getInstance().showShare(activityTitle, activityUrl + " " + activityDes, "", activityImagPath, "SinaWeibo", BaseWebViewSplActivity.this);
                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
                        share2WeichatDialog.dismiss();
                    }
                }
            });
            
            layout.findViewById(R.id.llQQ).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(final View arg0) {
                    // QQ sharing clears the application's WeChat share type and book id, then
                    // sends a link share (req_type 1) with title, summary, target URL and app
                    // name. It shows no loading dialog and passes no result listener.
                    PocketreadingApplication.mApp.weichatShareType = "";
                    PocketreadingApplication.mApp.weichatShareBookId = "";
                    String shareTitle = activityTitle;
                    String shareURL = activityUrl;
                    String summary = activityDes;
                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
                        share2WeichatDialog.dismiss();
                    }
                    
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", shareTitle);//标题
                    params.putString("summary", summary);//摘要
                    params.putString("targetUrl", shareURL);//内容地址
                    params.putString("appName", getString(R.string.app_name));//应用名称
                    mTencent.shareToQQ(BaseWebViewSplActivity.this, params, null);
                }
            });
            layout.findViewById(R.id.llQQZone).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(final View arg0) {
                    PocketreadingApplication.mApp.weichatShareType = "";
                    PocketreadingApplication.mApp.weichatShareBookId = "";
                    String shareTitle = activityTitle;
                    String shareURL = activityUrl;
                    String summary = activityDes;
                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
                        share2WeichatDialog.dismiss();
                    }
                    
                    final Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", shareTitle);//标题
                    params.putString("summary", summary);//摘要
                    params.putString("targetUrl", shareURL);//内容地址
                    // The QZone share sends an empty image list, so no image goes with the link.
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    params.putStringArrayList("imageUrl", imageUrls);
                    mTencent.shareToQzone(BaseWebViewSplActivity.this, params, null);
                }
            });

            layout.findViewById(R.id.llTencentWeibo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareLoading();
                    CommonUtil.getInstance().showShare(activityTitle, activityUrl + " " + activityDes, "", activityImagPath, "TencentWeibo", BaseWebViewSplActivity.this);
                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
                        share2WeichatDialog.dismiss();
                    }
                }
            });
            layout.findViewById(R.id.llKaixin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareLoading();
                    CommonUtil.getInstance().showShare(activityTitle, activityUrl + " " + activityDes, "", activityImagPath, "KaiXin", BaseWebViewSplActivity.this);
                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
                        share2WeichatDialog.dismiss();
                    }
                }
            });
            layout.findViewById(R.id.llDouban).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareLoading();
                    CommonUtil.getInstance().showShare(activityTitle, activityUrl + " " + activityDes, "", activityImagPath, "Douban", BaseWebViewSplActivity.this);
                    if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
                        share2WeichatDialog.dismiss();
                    }
                }
            });
            layout.findViewById(R.id.llWeixin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the WeChat client is not installed, only a toast is shown and nothing
                    // is sent.
                    if (!CommonUtil.checkWeiChatInstall(BaseWebViewSplActivity.this)) {
                        Toaster.showToast(BaseWebViewSplActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
                    } else {
                        send2Weixin(activityTitle, activityImagPath, activityDes, activityUrl);
                    }
                }
            });
            layout.findViewById(R.id.llWeixinFriend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CommonUtil.checkWeiChatInstall(BaseWebViewSplActivity.this)) {
                        Toaster.showToast(BaseWebViewSplActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
                    } else {
                        send2WeixinFriend(activityTitle, activityImagPath, activityDes, activityUrl);
                    }
                }
            });
            // A minimum width of 10000 pixels is larger than the window allows, so the content
            // takes the full dialog width. The window attributes then place the dialog at the
            // bottom, and a tap outside cancels it.
            layout.setMinimumWidth(10000);
            Window window = share2WeichatDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            share2WeichatDialog.onWindowAttributesChanged(lp);

            share2WeichatDialog.setCanceledOnTouchOutside(true);
            share2WeichatDialog.setContentView(layout);

        }
        // The dialog is shown only if it is not already visible.
        if (null != share2WeichatDialog && !share2WeichatDialog.isShowing()) {
            share2WeichatDialog.show();
        }
    }
    
    public void send2Weixin(String activityTitle, String activityImagPath, String activityDes, String activityUrl) {
        // A plain send goes to a single chat, since isTimeline is set to false just before the
        // send.
        if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
            share2WeichatDialog.dismiss();
        }
        isTimeline = false;
        send2Weichat(activityTitle, activityImagPath, activityDes, activityUrl);
    }
    
    /**
     * Minimum value of getWXAppSupportAPI() for which send2WeixinFriend sends to the timeline.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    public void send2WeixinFriend(String activityTitle, String activityImagPath, String activityDes, String activityUrl) {
        if (share2WeichatDialog != null && share2WeichatDialog.isShowing()) {
            share2WeichatDialog.dismiss();
        }
        // 判断是否支持朋友圈
        int wxSdkVersion = api.getWXAppSupportAPI();
        // Installed clients reporting an API level below the constant get a toast, and nothing is
        // sent.
        if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
            isTimeline = true;
            send2Weichat(activityTitle, activityImagPath, activityDes, activityUrl);
        } else {
            isTimeline = false;
            Toast.makeText(this, "你的微信客户端不支持分享到朋友圈", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Each result becomes a shareHandler code: 1 success, 2 cancel, 3 error. The handler was
        // created on the main thread, so the toast and dialog work run there whatever thread the
        // callback comes on.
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

    Handler shareHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every code closes the share loading dialog, but only success shows a toast. Unknown
            // codes are ignored.
            switch(msg.what){
                case 1: //成功
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    dismissShareLoading();
                    break;
                case 2: //取消
                    dismissShareLoading();
                    break;
                case 3: //失败
                    dismissShareLoading();
                    break;
            }
        }
    };
    
    public void showShareLoading(){
        // Uses the same shared CommonUtil dialog as page loading, so either dismiss call closes
        // it.
        CommonUtil.getInstance().showLoadingDialog("正在分享...", this, null, false);
    }
    
    public void dismissShareLoading(){
        CommonUtil.getInstance().dismissLoadingDialog();
    }

    
    private void showPopBookStoreMenu() {
        // Toggles the popup: a second menu press closes it. It opens anchored to the bottom of the
        // WebView. Nothing happens if initPopBookStoreMenu has not run yet.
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
        // Builds the popup once in onCreate. It is full width and only as tall as its content. The
        // background drawable and outside-touchable setting let taps outside close it.
        mLinearLayout = View.inflate(this, R.layout.bookstore_menu, null);
        mPopBookstoreMenu = new PopupWindow(mLinearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopBookstoreMenu.setBackgroundDrawable(new BitmapDrawable());
        mPopBookstoreMenu.setOutsideTouchable(true);
        mPopBookstoreMenu.setAnimationStyle(R.style.menushow);
        mPopBookstoreMenu.update();

        mLinearLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Menu or back pressed while the popup is focused closes it and consumes the key,
                // so back does not also leave the screen.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && mPopBookstoreMenu.isShowing()) {
                    mPopBookstoreMenu.dismiss();
                    return true;
                }
                return false;
            }
        });
        
        mLinearLayout.findViewById(R.id.llRefreshPage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads the current page and then closes the popup.
                regreshPage();
                mPopBookstoreMenu.dismiss();
            }
        });
    }

    protected void regreshPage() {
        // Reloads the address last loaded, which keeps the parameters added by loadWebData.
        web_content_data.reload();
    }

}
