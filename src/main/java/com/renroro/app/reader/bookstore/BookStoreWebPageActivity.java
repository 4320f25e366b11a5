/*
 * Hosts a bookstore web page in a ProgressWebView and connects it to native features: loading the
 * URL with extra query parameters, injecting client info, reporting which books are on the shelf,
 * and posting comments. The page opens a native comment bar through postcomment, which stores
 * bookid, commentid and replyto. The send button checks the text, and publishComment sends it with
 * Volley, refreshing the page on success. Shelf status goes back to the page through
 * changeBookStatus and callJs, including when a book-collected broadcast arrives between onResume
 * and onStop. Vertical scrolling of the page hides the comment bar and the keyboard.
 */
package com.renroro.app.reader.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.ViewTools;
import com.renroro.app.reader.v2.util.DensityUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreWebPageActivity extends BaseStoreWebActivity implements ProgressWebView.ObservableScrollListener {


    String url;
    /**
     * Holds the last book id examined by changeBookStatus; the broadcast receiver re-sends shelf
     * status for this one id only.
     */
    String bookId;

    /**
     * Target of the comment being written, set by postcomment and passed to publishComment;
     * commentid is emptied by the text watcher whenever the input becomes empty, which turns a
     * reply into a plain comment.
     */
    String bookid;
    String commentid;
    String replyto;
    private Button btnComment;

    public Button btnRetry;
    /**
     * 去书库
     */
    public Button btnGo2BookShelf;
    public LinearLayout llError;

    ImageView iv_title_left;
    LinearLayout ll_title_left;

    /**
     * 书库，发表评论布局
     */
    private LinearLayout comment_ll;
    private EditText etInput;

    TextView tv_title_name;

    private ProgressWebView webview;
    private SwipeRefreshLayout refresh;

    /**
     * True when the activity was started with the fromSplash extra; leaving the page then starts
     * HomeFramentActivity before finishing.
     */
    private boolean fromSplash;
    /**
     * Keeps the soft keyboard from being opened again on repeated postcomment calls; it is reset
     * when the page scrolls and the keyboard is hidden.
     */
    boolean isShowInputKey = false;

    private BroadcastReceiver bookcollectedBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses bookId from the last changeBookStatus call; nothing is sent if no status has
            // been built yet.
            if ("com.kongzhong.reader.bookcollected".equals(intent.getAction())) {
                if (!TextUtils.isEmpty(bookId)) {
                    String jsString = changeBookStatus(bookId);
                    callJs(jsString);
                }
            }
        }
    };


    /**
     * Only the url extra is set, so fromSplash reads as false for activities started this way.
     */
    public static Intent newIntent(Context ctx, String url) {
        Intent intent = new Intent(ctx, BookStoreWebPageActivity.class);
        intent.putExtra("url", url);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_webpage_layout);
        getPassData();
        initViews();
        initData();

        // Pull-to-refresh, the retry button and a successful comment post all make this same call.
        refreshPageStatus();
    }

    /**
     * Read by changeBookStatus: a non-null queryById result means the book is on the shelf.
     */
    DaoColumn daoColumn = new DaoColumn(this, BookColumn.class);

    private void initData() {


    }

    private void getPassData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        fromSplash = intent.getBooleanExtra("fromSplash", false);
    }

    private void initViews() {
        webview = (ProgressWebView) findViewById(R.id.webview);

        webview.setObservableScrollListener(this);

        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
        etInput = (EditText) findViewById(R.id.etInput);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, which includes deleting the reply label span, drops commentid
                // so the next post is not sent as a reply.
                if (s.toString().length() == 0) {
                    commentid = "";
                }

            }
        });
        btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(this);


        ll_title_left = (LinearLayout) findViewById(R.id.ll_title_left);
        iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);

        ll_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through the page history first; the activity closes only when there is
                // no history left.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    if (fromSplash) {
                        Intent intent = new Intent(BookStoreWebPageActivity.this, HomeFramentActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
        llError = (LinearLayout) findViewById(R.id.llError);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);
        btnRetry.setOnClickListener(this);
        btnGo2BookShelf.setVisibility(View.GONE);
        btnGo2BookShelf.setOnClickListener(this);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.color800d1a);
        refresh.setProgressViewOffset(false, 0, DensityUtil.dip2px(BookStoreWebPageActivity.this, 20));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPageStatus();
            }
        });
        initWebViewSetting();

    }


    private void initWebViewSetting() {
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setAppCacheEnabled(true);

        webview.setVerticalScrollbarOverlay(false);
        webview.setHorizontalScrollbarOverlay(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Replaces the ProgressWebChromeClient set in the ProgressWebView constructor, so the bar
        // now gets its progress through onLoadProgressChanged.
        webview.setWebChromeClient(new BaseWebViewChromeClient());
        webview.setWebViewClient(new BaseWebViewClient());
        // Exposes JsListener to page scripts as window.Native.
        webview.addJavascriptInterface(new JsListener(), "Native");

    }

    @Override
    public void onBackPressed() {
        // Behaves the same as the title back button: web history first, then finish.
        ll_title_left.performClick();
    }

    @Override
    protected void onLoadProgressChanged(WebView view, int newProgress) {
        // Forwards page progress to the view's public bar-handling method, because the view's own
        // chrome client has been replaced.
        webview.onProgressChanged(view, newProgress);
    }

    @Override
    protected void setClientInfo() {
        LogUtil.e("BookStore", "setClientInfo()");
        LogUtil.e("BookWebStore", "javascript:window.setClientInfo(" + BookStoreHelper.getInstance().getClientInfo() + ")");
        // Calls window.setClientInfo in the page, with the client info text from BookStoreHelper
        // placed as a literal JavaScript argument.
        webview.loadUrl("javascript:window.setClientInfo(" + BookStoreHelper.getInstance().getClientInfo() + ")");
    }

    @Override
    protected void invisibleErrorPage() {

        llError.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorPage() {
        llError.setVisibility(View.VISIBLE);
    }


    @Override
    public void loadWebData(Map<String, String> paramsMap) {
        // Parameters already in the page URL's query are removed from paramsMap so they are not
        // added twice; only cver, platform, gpid and userId are checked.
        HashMap<String, String> pamsMap = BookStoreHelper.getInstance().getUrlParamsMap(url);

        if (pamsMap.containsKey("cver")) {
            paramsMap.remove("cver");
        }
        if (pamsMap.containsKey("platform")) {
            paramsMap.remove("platform");
        }

        if (pamsMap.containsKey("gpid")) {
            paramsMap.remove("gpid");
        }

        if (pamsMap.containsKey("userId")) {
            paramsMap.remove("userId");
        }

        String paramsUrl = BookStoreHelper.getInstance().createMap2UrlParams(paramsMap);
        if (!TextUtils.isEmpty(paramsUrl)) {

            // Picks the joiner: store/list gets ?, store/list? gets nothing, and store/list?a=1
            // gets &.
            String sple;//分隔符
            if (!url.contains("?")) {
                sple = "?";
            } else if (url.endsWith("?")) {
                sple = "";
            } else {
                sple = "&";
            }
            // url keeps the appended parameters, so a later call starts from the extended URL.
            url = url + sple + paramsUrl;
        }
        webview.loadUrl(url);
    }

    @Override
    protected void loadFinish() {
        // Posted to the UI thread, because the SwipeRefreshLayout view must be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }

            }
        });
    }

    @Override
    protected void setWebTitle(String title) {
        tv_title_name.setText(title);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnRetry:
                refreshPageStatus();
                break;
            case R.id.btnComment:
                // The reply label sits on one leading space, which trim() removes, so only the
                // typed text counts toward the five-character minimum.
                if (etInput.getText().toString().trim().length() < 5) {
                    Toaster.getInstance(this).toast(this, "提示语：您输入的内容不足5个字！", 1000);
                    etInput.requestFocus();
                    return;
                }
                if (!CommonUtil.isConnectingToInternet(this)) {
                    Toast.makeText(this, "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                publishComment(bookid, commentid, replyto);
                break;
            default:
                break;
        }

    }

    @Override
    public void postcomment(HashMap<String, String> pamsMap) {
        super.postcomment(pamsMap);
        // Shows the comment bar and, at most once until the next scroll, the soft keyboard.
        comment_ll.setVisibility(View.VISIBLE);
        etInput.requestFocus();
        if (!isShowInputKey) {
            isShowInputKey = true;
            CommonUtil.showSoftInput(etInput);
        }
        bookid = pamsMap.get("bookid");
        // A missing or empty commentid becomes an empty string, so publishComment sends the post
        // as a new comment.
        commentid = TextUtils.isEmpty(pamsMap.get("commentid")) ? "" : pamsMap.get("commentid");
        replyto = pamsMap.get("replyto");
        setInputText(replyto);

    }

    private void setInputText(String replyto) {

        if (!TextUtils.isEmpty(replyto)) {

            // The reply label is drawn from a TextView into a Drawable and attached as an
            // ImageSpan on one space. It shows as a single character that one delete removes, and
            // the cursor is placed after it at index 1.
            SpannableString spanString = new SpannableString(" ");

            TextView imgText = new TextView(this);
            imgText.setTextColor(Color.parseColor("#333333"));
            imgText.setText("回复" + replyto + ":");
            imgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.comment_size));

            Drawable d = ViewTools.getInstance().view2Drawable(imgText);
            d.setBounds(0, 0, d.getIntrinsicWidth(),
                    d.getIntrinsicHeight());


            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            etInput.setText(spanString);

            etInput.setSelection(1);
        } else {
            // With no reply target the box is cleared, which also clears commentid through the
            // text watcher.
            etInput.setText("");
        }

        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
    }

    /**
     * 发表评论；回复时内容前加 "回复xxx:" 并带上 commentid
     */
    private void publishComment(String bookid, String commentid, String replyto) {
        String userId = StorageUtils.getUserLoginInfo(this, "user_id");
        String reqUrl = "";
        String commentNickname = "";
        String commentId = commentid;
        // The label in the box is only a space, so for replies the prefix is rebuilt from replyto:
        // with replyto abc and text good book, the text sent is 回复abc:good book before URL
        // encoding.
        if (!TextUtils.isEmpty(commentid)) {
            commentNickname = "回复" + replyto + ":";
        }
        try {
            // The format is filled in this order: user id, book id, encoded text, comment id
            // (empty for a new comment).
            reqUrl = String.format(HttpRequestUrl.PUBLISH_COMMENT_URL, userId, bookid,
                    URLEncoder.encode(commentNickname + etInput.getText().toString().trim(), "utf-8"), commentId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed in both the success and the error listener.
        CommonUtil.getInstance().showLoadingDialog("正在发表", this, null, false);
        RequestManager.addRequest(new GsonRequest<BaseType>(CommonUtil.signUrl(reqUrl), BaseType.class, null,
                new Response.Listener<BaseType>() {
                    @Override
                    public void onResponse(BaseType baseType) {
                        CommonUtil.getInstance().dismissLoadingDialog();
                        // A null result only shows a toast; the comment bar stays open with the
                        // text still in it.
                        if (baseType == null) {
                            Toast.makeText(BookStoreWebPageActivity.this, "发表失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        } else {
                            // 0000 is the success code: the box is cleared and the page refreshed.
                            // Any other code shows the server message and reopens the keyboard so
                            // the text can be edited; the bar is hidden in both cases.
                            if ("0000".equals(baseType.ret)) {
                                etInput.setText("");
                                Toast.makeText(BookStoreWebPageActivity.this, baseType.msg, Toast.LENGTH_SHORT).show();
                                refreshPageStatus();
                            } else {
                                Toast.makeText(BookStoreWebPageActivity.this, baseType.msg, Toast.LENGTH_SHORT).show();
                                CommonUtil.showSoftInput(etInput);
                            }
                            comment_ll.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network error the bar and the text are kept, so the comment can be
                        // sent again.
                        Toast.makeText(BookStoreWebPageActivity.this, "发表失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        CommonUtil.showSoftInput(etInput);
                        CommonUtil.getInstance().dismissLoadingDialog();
                        etInput.requestFocus();
                    }
                }), this);
    }


    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kongzhong.reader.bookcollected");
        // Registered in onResume and removed in onStop, so broadcasts are handled only between
        // those two calls.
        registerReceiver(bookcollectedBroadcast, filter);
        super.onResume();
    }

    @Override
    protected void onStop() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that and any other exception is ignored.
            unregisterReceiver(bookcollectedBroadcast);
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    protected String changeBookStatus(String bookIds) {
        LogUtil.e("bookStore", "changeBookStatus():" + bookIds);
        boolean inBookShelf;

        // Takes either a list or a single id: for ["12","34"] the first and last characters are
        // cut off and the quotes removed, which gives 12,34, and that splits into two ids.
        if (bookIds.contains("[")) {
            bookIds = bookIds.substring(1, bookIds.length() - 1);
        }

        bookIds = bookIds.replaceAll("\"", "");
        JSONArray array = new JSONArray();
        String[] bookIdArr = null;
        if (bookIds.contains(",")) {
            bookIdArr = bookIds.split(",");
        } else {
            bookIdArr = new String[]{bookIds};
        }
        for (int i = 0; i < bookIdArr.length; i++) {
            // bookId ends up holding the last id in the list, and the broadcast receiver reuses
            // it.
            bookId = bookIdArr[i];
            LogUtil.e("bookStore", "bookIdArr[" + i + "]=" + bookIdArr[i]);
            //在书架中
            inBookShelf = false;
            if (daoColumn.queryById(bookIdArr[i]) != null) {
                inBookShelf = true;
            }
            JSONObject syncObj = new JSONObject();
            try {
                syncObj.put("bookId", bookIdArr[i]);
                syncObj.put("inBookShelf", inBookShelf);

            } catch (JSONException e) {
            }
            array.put(syncObj);
        }
        LogUtil.e("bookStore", "changeBookStatus()-- webview.loadUrl:" + array.toString());

        // For 12,34 with only 12 on the shelf the result is
        // [{"bookId":"12","inBookShelf":true},{"bookId":"34","inBookShelf":false}].
        return array.toString();
    }


    @Override
    protected void callJs(String jsString) {
        // Passes the JSON array text from changeBookStatus directly into
        // window.web.onGetBookStatus.
        webview.loadUrl("javascript:window.web.onGetBookStatus(" + jsString + ")");
    }

    @Override
    public void onScrollChangend(int dx, int dy) {

        // ProgressWebView passes the vertical change first, so dx here is vertical scroll. Any
        // vertical movement hides the bar and the keyboard and lets the next postcomment open the
        // keyboard again.
        if (dx != 0) {
            if (comment_ll.getVisibility() == View.VISIBLE) {
                comment_ll.setVisibility(View.GONE);
            }
            CommonUtil.hideSoftInput(BookStoreWebPageActivity.this);
            isShowInputKey = false;
        }


    }
}
