/*
 * Shows the recharge web page in a WebView and connects it to native payment paths: SMS sending,
 * phone dialing, the WeChat SDK and Alipay's PayTask. onCreate registers the receivers, builds the
 * start URL from stored login values and the intent extras, and loads it. LoadWebViewClient
 * catches sms and wtai links, hands other sites off, and uses the shared isGoBack flag to skip
 * payment pages when going back. Page script calls JsListener to start a WeChat or Alipay payment.
 * The outcome returns through weiChatPayReceiver or mAliPayResultHandler, and either one loads the
 * success or failure page through loadWebData.
 */
package com.renroro.app.reader.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.alipay.PayResult;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CyptoStringUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.ViewUtil;
import com.renroro.app.reader.view.BaseWebView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Implements IWXAPIEventHandler, but in this class the WeChat payment result reaches the screen
 * through weiChatPayReceiver; onReq and onResp only log or do nothing.
 */
public class RechargeWebViewActivity extends SwipeBackActivity implements IWXAPIEventHandler {
    final String TAG = "RechargeWebViewActivity";
    protected BaseWebView web_content_data;
    private ProgressBar pbLoadUrl;
    private LinearLayout web_content_l;
    private String initRequestUrl;
    String srcBookId;
    String chapIndex;

    private SwipeBackLayout mSwipeBackLayout;

    /**
     * The extra keys "bookId" and "chapIndex" must match the ones getPassData reads. Either value
     * may be null, and onCreate then leaves that parameter out of the start URL.
     */
    public static Intent newIntent(Context context, String bookid, String chapIndex) {
        Intent intent = new Intent(context, RechargeWebViewActivity.class);
        intent.putExtra("bookId", bookid);
        intent.putExtra("chapIndex", chapIndex);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because the platform rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // mContext has to be set before regitsterBroadCast and the StorageUtils reads below, since
        // both use it.
        mContext = this;
        // The receivers registered here call loadWebData, which needs web_content_data, so their
        // callbacks depend on initWebSettings having run further down.
        regitsterBroadCast();
        getPassData();
        setContentView(R.layout.recharge_web_layout);
        // Creates api, which JsListener.weiChatPay uses. It must exist before the page can call
        // into JavaScript.
        initWeichat();
        web_content_l = (LinearLayout) findViewById(R.id.web_content_l);
        web_content_l.setVisibility(View.VISIBLE);
        // initWebSettings looks up web_content_data, so initWebListener, hidErrorPage, loadWebData
        // and setJsListener must all run after it.
        initWebSettings();
        initWebListener();
        pbLoadUrl = (ProgressBar) findViewById(R.id.pbLoadUrl);
        ((TextView) findViewById(R.id.title_edit)).setText(mContext.getString(R.string.my_recharge));
        findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button steps back through web history while there is some;
                // with no history it ends the screen with RESULT_OK.
                if (web_content_data.canGoBack()) {
                    // 在充值记录页，点击后退，则直接回到相应界面
                    final String url = web_content_data.getUrl();
                    if (!TextUtils.isEmpty(url)
                            && (url.contains(HttpRequestUrl.SMS_RECHARGE_RECORD_URL) || url
                            .contains(HttpRequestUrl.ZFB_RECHARGE_RECORD_URL))) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    // Marks the coming navigation as a back step, so onPageStarted can skip over a
                    // pay.do page it lands on.
                    isGoBack = true;
                    web_content_data.goBack();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        // Each value falls back to "" when nothing is stored, because concatenating null would put
        // the text "null" into the query string.
        mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
                : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
        user_name = StorageUtils.getUserLoginInfo(mContext, "user_name") == null ? ""
                : StorageUtils.getUserLoginInfo(mContext, "user_name");
        user_Id = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? ""
                : StorageUtils.getUserLoginInfo(mContext, "user_id");
        temp_phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_name");
        // telnumber starts as the device number. It is replaced by the stored user_name whenever
        // that is non-null and, ignoring case, differs from temp_userid, which is "" here. In
        // effect any non-empty stored user_name wins.
        tempTel = CommonUtil.getNativePhoneNumber(mContext);
        if (temp_phonenumber != null && !temp_phonenumber.equalsIgnoreCase(temp_userid))
            tempTel = temp_phonenumber;

        // Example result: BOOK_RECHARGE_URL followed by
        // "mobilenumber=M&user_name=U&telnumber=T&gpid=G&cver=C&bookId=12&appType=A" when bookId
        // is "12" and chapIndex is empty. Values are appended as they are, with no encoding.
        initRequestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber=" + mobilenumber + "&user_name=" + user_name
                + "&telnumber=" + tempTel;
        initRequestUrl += "&gpid=" + CommonUtil.getMetaValue(mContext, "KONGAD_APPKEY");
        initRequestUrl += "&cver=" + CommonUtil.getCverInfo(mContext);
        if (!TextUtils.isEmpty(srcBookId)) {
            initRequestUrl += "&bookId=" + srcBookId;
        }
        if (!TextUtils.isEmpty(chapIndex)) {
            initRequestUrl += "&chapIndex=" + chapIndex;
        }
        initRequestUrl += "&appType=" + CommonUtil.getInstance().getAppType();

        LogUtil.e(TAG, "initRequestUrl:" + initRequestUrl);
        // Clears any error layout left visible before the first load. setJsListener then adds
        // back-key handling on the web view.
        hidErrorPage();
        loadWebData(initRequestUrl);
        setJsListener();
    }

    /**
     * Reads the extras set by newIntent. A missing extra leaves the field null.
     */
    private void getPassData() {
        Intent i = getIntent();
        if (null != i) {
            srcBookId = i.getStringExtra("bookId");
            chapIndex = i.getStringExtra("chapIndex");
        }
    }

    /**
     * JavaScript must stay enabled for JsListener calls. No-cache mode plus clearCache and
     * clearHistory make each opening fetch fresh pages and start with empty history, so canGoBack
     * is false on the first page. Cookies are accepted so the page's session persists across
     * navigations.
     */
    void initWebSettings() {
        web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
        web_content_data.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_content_data.getSettings().setJavaScriptEnabled(true);

        /**
         * 设置WebViewClient类
         */
        web_content_data.setWebViewClient(new LoadWebViewClient());
        /**
         * 设置WebChromeClient类
         */
        web_content_data.setWebChromeClient(new LoadWebChromeClient());

        // 启用支持javascript
        WebSettings settings = web_content_data.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(false);

        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        web_content_data.clearCache(true);
        web_content_data.clearHistory();

        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        web_content_data.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    void initWebListener() {
        // "JsListener" is the global object name the page script calls, for example
        // JsListener.aliPay(info). Only its @JavascriptInterface methods are reachable from
        // script.
        web_content_data.addJavascriptInterface(new JsListener(), "JsListener");
    }

    /**
     * Shows llError and attaches its handlers again on every call. The bookshelf button leaves the
     * screen, and retry clears the view and reloads the current URL.
     */
    void loadErrorPage() {
        findViewById(R.id.llError).setVisibility(View.VISIBLE);
        findViewById(R.id.llError).findViewById(R.id.btnGo2BookShelf).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.getInstance().go2BookShelf();
                finish();
            }
        });
        findViewById(R.id.llError).findViewById(R.id.btnRetry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                web_content_data.clearView();
                web_content_data.reload();
            }
        });
    }

    void hidErrorPage() {
        findViewById(R.id.llError).setVisibility(View.GONE);
    }

    /**
     * Returns -1 for every URL, so the greater-than-400 checks in LoadWebViewClient never pass and
     * only the connectivity check shows the error page.
     */
    private int getRespStatus(String url) {
        return -1;
    }

    /**
     * 根据地址设置标题
     *
     * @param url
     *            load web url
     */
    private void setTitle(final String url) {
        // The checks run in order and the first match wins. For example, a URL containing both
        // "zfbfill" and "recharge" gets the Alipay title. A URL that matches none keeps the
        // previous title.
        if (!TextUtils.isEmpty(url) && url.contains("zfbfill")) {
            ((TextView) findViewById(R.id.title_name)).setText("支付宝充值");
        } else if (!TextUtils.isEmpty(url) && url.contains("ivrfill")) {
            ((TextView) findViewById(R.id.title_name)).setText("语音充值");
        } else if (!TextUtils.isEmpty(url) && url.contains("mmsfill")) {
            ((TextView) findViewById(R.id.title_name)).setText("彩信充值");
        } else if (!TextUtils.isEmpty(url) && url.contains("smsfill")) {
            ((TextView) findViewById(R.id.title_name)).setText("短信充值");
        } else if (!TextUtils.isEmpty(url) && url.contains("recharge")) {
            ((TextView) findViewById(R.id.title_name)).setText("充值");
        }
    }

    /**
     *
     * @param conString
     *            load web url
     * @return is success
     */
    private boolean sendSms(final String conString) {
        // Trace for "sms:N?body=B&input=P": splitting on "body=" gives ["sms:N?", "B&input=P"],
        // and ":" splits the first part into ["sms", "N?"], so smsto is "N". "&input=" gives body
        // "B" and tel "P". If "&input=" is absent, body and tel stay "".
        boolean result = true;
        String body = "";
        String tel = "";
        // 格式：sms:<号码>?body=<内容>&input=<手机号>
        String[] t = conString.split("body=");
        if (t != null && t.length == 2) {
            String[] s = t[0].split(":");
            if (s != null && s.length == 2) {
                String smsto = s[1].replace("?", "");
                String[] t2 = t[1].split("&input=");
                if (t2 != null && t2.length == 2) {
                    body = t2[0];
                    tel = t2[1];
                }
                // With no known device number the confirm dialog opens directly. Otherwise the
                // last 11 characters of the device number must equal the page's input number. On a
                // mismatch, including an empty tel, only a hint to send by hand is shown and
                // nothing is sent.
                String tempTel = CommonUtil.getNativePhoneNumber(mContext);
                if (TextUtils.isEmpty(tempTel)) {
                    ViewUtil.exitDialog(mContext, new sendsmsDialog(smsto, body), "确认发送短信充值么?");
                } else {
                    if (tempTel.length() > 11) {
                        tempTel = tempTel.substring(tempTel.length() - 11, tempTel.length());
                    }
                    if (tel.equals(tempTel))
                        ViewUtil.exitDialog(mContext, new sendsmsDialog(smsto, body), "确认发送短信充值么?");
                    else
                        ViewUtil.exitHintDialog(mContext, null, "请使用" + tel + "号码，手工发送短信" + body + "到" + smsto);
                }
            } else {
                // false only when the link does not split into the expected parts. Showing a
                // dialog still counts as true, and the caller ignores the return value.
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     *
     * @param conString
     *            load web url
     * @return is success
     */
    private boolean dialTel(String conString) {
        boolean result = true;
        // 格式：wtai://wp/mc;<号码>
        String[] t = conString.split(";");
        if (t != null && t.length == 2) {
            String tel = t[1];
            CommonUtil.dialTel(mContext, tel);
        } else {
            result = false;
        }
        return result;
    }

    void setJsListener() {
        web_content_data.getSettings().setJavaScriptEnabled(true);
        // Consumes BACK only while web history exists. Otherwise it returns false, the key reaches
        // the activity's onKeyDown, and that finishes the screen. Only ACTION_DOWN is handled, so
        // the matching key-up is not consumed here.
        web_content_data.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (web_content_data.canGoBack()) {
                            result = true;
                            // 在充值记录页，点击后退，则直接回到相应界面
                            final String url = web_content_data.getUrl();
                            if (!TextUtils.isEmpty(url)
                                    && (url.contains(HttpRequestUrl.SMS_RECHARGE_RECORD_URL) || url
                                    .contains(HttpRequestUrl.ZFB_RECHARGE_RECORD_URL))) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // 返回前一个页面
                                isGoBack = true;
                                web_content_data.goBack();
                            }
                        }
                    }
                }
                return result;
            }
        });
    }

    /*
     * js调用java接口 供js调用
     */
    final class JsListener {

        /* 返回书架 */
        @JavascriptInterface
        public void on_backBookshelf() {
            // Script calls arrive off the UI thread. Posting to handlerBackBookshelf, which was
            // created on the main thread with the activity, runs finish and the pager change on
            // the UI thread.
            new Thread() {
                @Override
                public void run() {
                    handlerBackBookshelf.post(runnableUi);
                }
            }.start();
        }

        /**
         * The order fields from the page are copied into PayReq unchanged. The loading dialog
         * shown before sending is dismissed by weiChatPayReceiver when the result broadcast
         * arrives.
         */
        @JavascriptInterface
        public void weiChatPay(final String appid, final String partnerid, final String prepayid,
                               final String noncestr, final String timestamp, final String mPackage, final String sign) {
            if (!CommonUtil.checkWeiChatInstall(RechargeWebViewActivity.this)) {
                Toaster.showToast(RechargeWebViewActivity.this, "亲，你还没有安装微信客户端哦~", 1000);
            } else {
                // 支持支付的最低微信 API 版本
                boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                if (!isPaySupported) {
                    Toast.makeText(RechargeWebViewActivity.this, "微信版本过低", Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtil.getInstance().showLoadingDialog("请稍候，正在支付...", RechargeWebViewActivity.this, null);
                    PayReq req = new PayReq();
                    req.appId = appid;
                    req.partnerId = partnerid;
                    req.prepayId = prepayid;
                    req.nonceStr = noncestr;
                    req.timeStamp = timestamp;
                    req.packageValue = mPackage;
                    req.sign = sign;
                    req.extData = "test app data"; // optional
                    // Registers the appid supplied by the page right before sendReq, which may
                    // differ from weiChatAppID used to create api.
                    api.registerApp(appid);
                    api.sendReq(req);
                }
            }

        }

        @JavascriptInterface
        public void aliPay(String payInfo) {
            String key = "YOUR_PAYINFO_KEY";
            String decrypted = CyptoStringUtils.decode(key, payInfo);
            final String decodePaynInfo = decrypted;
            final String decodePaynInfoChange = CommonUtil.getInstance().decodeSubjectBody(decodePaynInfo);

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // PayTask.pay blocks until the Alipay flow ends, so it runs on payThread. The
                    // result string is handed to the main thread as an SDK_PAY_FLAG message.
                    PayTask alipay = new PayTask(RechargeWebViewActivity.this);
                    String result = alipay.pay(decodePaynInfoChange);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mAliPayResultHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

    }

    /**
     * Filled in onCreate. user_Id is reused in the record and result page URLs built by the
     * receivers and the Alipay handler.
     */
    private String mobilenumber = "";
    private String user_Id = "";
    /**
     * Stays "" in this class and is read only by the telnumber comparison in onCreate.
     */
    private String temp_userid = "";
    private String temp_phonenumber;
    private String tempTel;
    private String user_name;
    private String weiChatAppID;
    private IWXAPI api;

    final Handler handlerBackBookshelf = new Handler();
    /**
     * Finishes this screen and, when ContentFragment's static pager exists, switches it to the
     * page at index 1.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            finish();
            if(ContentFragment.mPager != null) {
                ContentFragment.mPager.setCurrentItem(1);
            }
        }
    };

    /**
     * Holds the recipient and body until the dialog calls dialogExit, which then sends through
     * sendsysLocalSms.
     */
    class sendsmsDialog implements DialogsInterface {
        private String mSmsto;
        private String mbody;

        public sendsmsDialog(String smsto, String body) {
            mSmsto = smsto;
            mbody = body;
        }

        @Override
        public void dialogExit() {
            sendsysLocalSms(mContext, mSmsto, mbody);
        }
    }

    private Context mContext;

    /**
     * Set just before each web-history goBack from the back key or the title button. The next
     * onPageStarted reads it and clears it.
     */
    private boolean isGoBack = false;

    class LoadWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
                loadErrorPage();
            } else if (getRespStatus(url) > 400) {
                loadErrorPage();
            } else {
                hidErrorPage();
                // 短信
                if (!TextUtils.isEmpty(url) && url.contains("smsto")) {
                    // Exceptions from parsing or sending are swallowed, so a bad sms or wtai link
                    // leaves the current page in place.
                    try {
                        sendSms(url);
                    } catch (Exception e) {
                    }
                } else
                // 打电话
                if (!TextUtils.isEmpty(url) && url.contains("wtai")) {
                    try {
                        dialTel(url);
                    } catch (Exception e) {
                    }
                } else if (!CommonUtil.openOtherSite(mContext, url)) {
                    // 别的网站已交给浏览器，只有本站的页面在这里加载
                    view.loadUrl(url);
                }
            }
            return result;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of any page whose certificate check failed.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends form data without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!CommonUtil.getInstance().isConnectingToInternet(mContext)) {
                loadErrorPage();
            } else if (getRespStatus(url) > 400) {
                loadErrorPage();
            } else {
                // 后退时遇到支付页面，则继续后退
                if (isGoBack) {
                    // Example: with history A, then a pay.do page, then B, pressing back from B
                    // starts the pay.do page, so goBack is called again and reaches A. The flag is
                    // cleared straight away, so at most one extra step is taken per back press.
                    if (!TextUtils.isEmpty(url) && url.contains("pay.do")) {
                        if (web_content_data.canGoBack()) {
                            web_content_data.goBack();
                        }
                    }
                    isGoBack = false;
                }
                hidErrorPage();
                // 根据地址设置标题
                setTitle(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    class LoadWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress is also broadcast to any other listeners. The bar hides at 100 and is
            // shown and updated below that.
            sendLoadProgressBroadcast(newProgress);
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

        private void sendLoadProgressBroadcast(int progress) {
            Intent intent = new Intent();
            intent.setAction("com.kongzhong.reader.web.load.progress");
            intent.putExtra("progress", progress);
            sendBroadcast(intent);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts become a short toast. result.cancel ends the script's alert call so the page
            // is not left waiting, and returning true stops the default dialog.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            result.cancel();
            return true;
        }

    }

    private BroadcastReceiver smsBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the result code of the sent-SMS broadcast. Only success and no-service get a
            // toast; other failure codes pass silently.
            switch (getResultCode()) {
                case RESULT_OK:
                    Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();

                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(context, "暂时无法发送短信，请恢复短信服务后重试", Toast.LENGTH_SHORT).show();

                    break;

                default:
                    break;
            }

        }
    };

    private BroadcastReceiver smsDeBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On delivery, loads the SMS recharge record page for user_Id.
            String url = HttpRequestUrl.SMS_RECHARGE_RECORD_URL + "mobilenumber=" + user_Id;
            loadWebData(url);
        }
    };

    private void regitsterBroadCast() {
        IntentFilter smsFilter = new IntentFilter();
        // smsDeBroadcast is registered with a filter that holds both the sent and the delivered
        // actions.
        smsFilter.addAction(CommonUtil.SENT_SMS_ACTION);
        registerReceiver(smsBroadcast, smsFilter);
        smsFilter.addAction(CommonUtil.DELIVERED_SMS_ACTION);
        registerReceiver(smsDeBroadcast, smsFilter);

        IntentFilter WeiChatPayfilter = new IntentFilter();
        WeiChatPayfilter.addAction("com.renroro.app.weichat.pay");
        registerReceiver(weiChatPayReceiver, WeiChatPayfilter);
    }

    void loadWebData(String url) {
        // All page loads go through here, including those from the receivers and the payment
        // handlers.
        web_content_data.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // All three unregisters share one try, so if one throws, the ones after it are skipped.
        try {
            unregisterReceiver(smsBroadcast);
            unregisterReceiver(smsDeBroadcast);
            unregisterReceiver(weiChatPayReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /*
     * 重写返回方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // BACK here always ends the screen with RESULT_OK. Web-history back is handled earlier by
        // the web view's key listener when it has focus and history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            setResult(RESULT_OK);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /* 发送本地短信方法 **/
    public void sendsysLocalSms(Context context, String TELNUM, String SMSBODY) {
        // divideMessage splits a long body into parts, and each part is sent with the same sent
        // and delivered PendingIntents. Each call also registers a new delivered receiver on
        // context that loads the record page.
        SmsManager sms = SmsManager.getDefault();
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, CommonUtil.sentIntent, 0);
        PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, CommonUtil.deliverIntent, 0);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context _context, Intent _intent) {
                Toast.makeText(_context, "收信人已经成功接收", Toast.LENGTH_SHORT).show();
                String url = HttpRequestUrl.SMS_RECHARGE_RECORD_URL + "mobilenumber=" + user_Id;
                loadWebData(url);
            }
        }, new IntentFilter(CommonUtil.DELIVERED_SMS_ACTION));

        List<String> sms_strs = sms.divideMessage(SMSBODY);
        for (String s : sms_strs) {
            sms.sendTextMessage(TELNUM, null, s, sentPI, deliverPI);
        }
    }

    private void initWeichat() {
        // The WeChat key from CommonUtil is used to create api.
        weiChatAppID = CommonUtil.getInstance().getWeichatKey();
        api = WXAPIFactory.createWXAPI(this, weiChatAppID);

    }

    private BroadcastReceiver weiChatPayReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("com.renroro.app.weichat.pay")) {
                    String errCode = intent.getStringExtra("errCode");
                    // Closes the dialog opened by weiChatPay before the result is shown.
                    CommonUtil.getInstance().dismissLoadingDialog();
                    if ("0".equals(errCode)) {
                        loadWebData(String.format(HttpRequestUrl.BOOK_RECHARGE_SUCCESS_URL, user_Id,
                                CommonUtil.getCverInfo(PocketreadingApplication.getContext()),
                                CommonUtil.getMetaValue(context, "KONGAD_APPKEY")));
                    } else if ("-2".equals(errCode)) {
                        Toast.makeText(RechargeWebViewActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                    } else {
                        loadWebData(String.format(HttpRequestUrl.BOOK_RECHARGE_FAIL_URL, user_Id,
                                CommonUtil.getCverInfo(PocketreadingApplication.getContext()),
                                CommonUtil.getMetaValue(context, "KONGAD_APPKEY")));
                    }

                }
            }
        }
    };

    /**
     * ********************************** 支付宝客户端结果处理 ******************************************
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread.
     */
    private Handler mAliPayResultHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    CommonUtil.getInstance().dismissLoadingDialog();
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // "9000" gives a success toast and the success page. "8000" gives a toast
                    // only, so the page stays. Any other status toasts a failure and loads the
                    // failure page.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeWebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        loadWebData(String.format(HttpRequestUrl.BOOK_RECHARGE_SUCCESS_URL, user_Id,
                                CommonUtil.getCverInfo(PocketreadingApplication.getContext()),
                                CommonUtil.getMetaValue(RechargeWebViewActivity.this, "KONGAD_APPKEY")));
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(RechargeWebViewActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RechargeWebViewActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
                        loadWebData(String.format(HttpRequestUrl.BOOK_RECHARGE_FAIL_URL, user_Id,
                                CommonUtil.getCverInfo(PocketreadingApplication.getContext()),
                                CommonUtil.getMetaValue(RechargeWebViewActivity.this, "KONGAD_APPKEY")));

                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(RechargeWebViewActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only logs the error code; nothing in this method changes the screen.
        LogUtil.e(TAG, "onPayFinish, errCode = " + resp.errCode);
        // 5: 微信支付
        if (resp.getType() == 5) {
        }
    }
}
