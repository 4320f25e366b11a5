/*
 * Runs a book search screen: a web view shows the store's search page, and an autocomplete box in
 * the title bar offers suggestions and submits searches. Each text change goes through the
 * watcher, which posts a SEARCH message to the handler; the handler starts a SearchTask that
 * merges matching local history entries with suggestions fetched over HTTP, and shows them only if
 * the box still holds the same text. Submitting a term records it in the "search_history"
 * preference as a '#'-joined string, rewrites url to the result page and reloads through
 * refreshPageStatus. Overrides of base-class hooks open a comment box that posts a comment with a
 * Volley request, and report which book ids are stored in the local column table. Back returns
 * from a result page to the search start page, and closes the activity only from the start page.
 */
package com.renroro.app.reader.bookstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.fragment.SearchPageFragment;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.PreferencesUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.utils.ViewTools;
import com.renroro.app.reader.v2.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWebPageActivity extends BaseStoreWebActivity implements ProgressWebView.ObservableScrollListener {
    /**
     * The activity registers itself as this view's scroll listener, so horizontal scrolling can
     * hide the comment box.
     */
    private ProgressWebView webview;
    private LinearLayout comment_ll;
    private EditText etInput;
    private Button btnComment;
    public LinearLayout llError;
    public Button btnRetry, btnGo2BookShelf;
    private SwipeRefreshLayout refresh;

    /**
     * Filled by postcomment from the page's map and read by publishComment; commentid is reset to
     * "" whenever the comment input is emptied.
     */
    String bookid, commentid, replyto;
    /**
     * Makes the keyboard show only once per opening of the comment box; onScrollChangend sets it
     * back to false.
     */
    boolean isShowInputKey = false;

    /**
     * The page to load: set to the start URL by getPassData and ibBack, replaced by
     * loadSearchData, and extended with query parameters by loadWebData; ibBack tests its prefix
     * to decide between going back and finishing.
     */
    String url;
    String searchKey;
    FrameLayout flInfo;
    FrameLayout flInput;
    AutoCompleteTextView actInput;
    ImageButton ibBack, ibClear, ibSearch;
    LinearLayout ll_title_left;
    TextView tvTitleInfo;
    ImageView iv_title_left;

    /**
     * Used only by changeBookStatus, where a non-null queryById result means the book is on the
     * shelf.
     */
    DaoColumn daoColumn = new DaoColumn(this, BookColumn.class);

    /**
     * Message codes for handler; SEARCH carries the trimmed input text in msg.obj.
     */
    final byte SEARCH = 1;
    final byte SEARCH_CLICK = 2;
    /**
     * Built during field initialisation on the main thread, so it uses the main looper and its
     * messages run on the UI thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case SEARCH:
                    String searchText = (String) msg.obj;
                    search(searchText);
                    break;
                case SEARCH_CLICK:
                    // mimic user clicking the actionGo button on the keyboard

                    ibSearch.performClick();
                    hideKeyboard();

                    break;
            }
        }
    };
    /**
     * Null until showSearchHistory or showPopWindow finds items, hence the null check before
     * notifyDataSetChanged.
     */
    MyArrayAdapter adapter;
    /**
     * Backs the dropdown adapter; SearchTask.onPostExecute swaps in a new list object rather than
     * filling this one.
     */
    private List<SearchPageFragment.Suggest> suggestList = new ArrayList<>();

    /**
     * Attached to actInput; code that sets the text itself removes and re-adds it so that change
     * neither starts a search nor reopens history.
     */
    TextWatcher watcher = new TextWatcher() {

        // Trimmed text before the change, so whitespace-only edits are ignored: "abc" to "abc "
        // trims to equal strings and no search is posted.
        String lastStr = "";

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (!TextUtils.isEmpty(s.toString())) {
                ibClear.setVisibility(View.VISIBLE);
            } else {
                ibClear.setVisibility(View.GONE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            lastStr = s.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {

            String nowStr = s.toString().trim();

            // Stale suggestions are cleared at once, before any new result arrives.
            suggestList.clear();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
            // 如果当前输入框为空，则显示历史数据
            if (TextUtils.isEmpty(nowStr)) {
                showSearchHistory();
            } else {
                // 如果于上次输入内容不是相同的，则进行查询
                if (!nowStr.equals(lastStr)) {
                    // Posted rather than called directly, so search runs after this watcher
                    // callback returns.
                    Message msg = handler.obtainMessage(SEARCH);

                    msg.obj = nowStr;
                    handler.sendMessage(msg);
                }
            }
        }
    };
    /**
     * With lastSearchTime (in seconds) this blocks resubmitting the same text within 30 seconds; a
     * different text is always accepted.
     */
    private String lastSearchText = "";
    private long lastSearchTime;
    /**
     * Holds the same key that the code writes out literally as "search_history".
     */
    final String SEARCH_HOSTORY = "search_history";
    /**
     * Format pattern filled in SearchTask with the URL-encoded key and then
     * CommonUtil.getCverInfo's value, in that order.
     */
    private final String SEARCH_URL = HttpRequestUrl.SUGGEST;
    boolean isShowSuggest = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getPassData must set url and initViews must bind the views before refreshPageStatus,
        // which acts on both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search_webpage_layout);
        getPassData();
        initViews();
        initData();
        refreshPageStatus();
    }

    /**
     * Carries no extras; the start URL comes from getPassData instead.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, SearchWebPageActivity.class);
        return intent;
    }

    private void initData() {
    }

    private void getPassData() {
        url = HttpRequestUrl.BOOK_STORE_SEARCH_URL;
    }

    private void initViews() {

        webview = (ProgressWebView) findViewById(R.id.webview);
        webview.setObservableScrollListener(this);

        comment_ll = (LinearLayout) findViewById(R.id.comment_ll);
        etInput = (EditText) findViewById(R.id.etInput);
        // Emptying the comment box drops commentid, so the next post is a new comment rather than
        // a reply.
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    commentid = "";
                }
            }
        });

        btnComment = (Button) findViewById(R.id.btnComment);
        btnComment.setOnClickListener(this);

        this.initTitleViews();


        llError = (LinearLayout) findViewById(R.id.llError);
        btnRetry = (Button) findViewById(R.id.btnRetry);
        btnGo2BookShelf = (Button) findViewById(R.id.btnGo2BookShelf);
        btnRetry.setOnClickListener(this);
        // The bookshelf shortcut on the error page is hidden here but still wired to onClick.
        btnGo2BookShelf.setVisibility(View.GONE);
        btnGo2BookShelf.setOnClickListener(this);

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.color800d1a);
        // Pull-to-refresh reloads the current url; loadFinish stops the spinner.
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

        // JavaScript is required: the page calls the "Native" interface, and the activity calls
        // window.setClientInfo and window.web.onGetBookStatus.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webview.getSettings().setUseWideViewPort(false);

        webview.getSettings().setDefaultTextEncodingName("utf-8");

        webview.getSettings().setAppCacheEnabled(true);

        webview.setVerticalScrollbarOverlay(false);
        webview.setHorizontalScrollbarOverlay(false);

        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Cache and history are wiped each time the screen is created, so pages start fresh.
        webview.clearCache(true);
        webview.clearHistory();

        webview.setWebChromeClient(new BaseWebViewChromeClient());
        webview.setWebViewClient(new BaseWebViewClient());

        // Exposes JsListener's methods to page scripts under the name window.Native.
        webview.addJavascriptInterface(new JsListener(), "Native");
    }

    @Override
    protected void onLoadProgressChanged(WebView view, int newProgress) {
        // Forwards progress to ProgressWebView so its own progress bar follows page loading.
        webview.onProgressChanged(view, newProgress);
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
    public void loadWebData(Map<String, String> map) {

        // Parses the query part of the current url into keys, used only to see which local
        // parameters are already present.
        HashMap<String, String> paramsMapKey = BookStoreHelper.getInstance().getUrlParamsMap(url);

        // 本地的参数不必从js传递过来
        if (paramsMapKey.containsKey("cver")) {
            map.remove("cver");
        }
        if (paramsMapKey.containsKey("platform")) {
            map.remove("platform");
        }
        if (paramsMapKey.containsKey("gpid")) {
            map.remove("gpid");
        }
        if (paramsMapKey.containsKey("userId")) {
            map.remove("userId");
        }
        String params = BookStoreHelper.getInstance().createMap2UrlParams(map);
        if (!TextUtils.isEmpty(params)) {
            // The separator depends on the current url. If it has '?' and ends there, nothing is
            // added, so the params are joined directly; after a parameter ("?keyword=x") "&" is used.
            // With no '?', "?&" is used. For example "a?x=1&y=2" plus "k=v" gives "a?x=1&y=2&k=v".
            String sple = "";
            if (url.contains("?")) {
                if (!url.endsWith("?")) sple = "&";
                else sple = "";
            } else sple = "?&";
            url = url + sple + params;
        }
        // Loads even when nothing was appended.
        webview.loadUrl(url);
    }

    @Override
    protected void loadFinish() {

        // Posted to the UI thread so the refresh layout is touched only there, whichever thread
        // calls loadFinish.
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
    protected void setClientInfo() {
        // The client info string is pasted into the script as the argument expression, so it has
        // to be a valid JavaScript literal such as a JSON object.
        webview.loadUrl("javascript:window.setClientInfo(" + BookStoreHelper.getInstance().getClientInfo() + ")");
    }

    @Override
    protected void setWebTitle(String title) {

    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; the cases below handle only this screen's ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnComment:
                // The trimmed text must be longer than 5 characters, so exactly 5 goes to the else
                // branch; the space under a reply prefix is trimmed away and not counted.
                if (etInput.getText().toString().trim().length() > 5) {

                    if (!CommonUtil.isConnectingToInternet(this)) {
                        Toast.makeText(SearchWebPageActivity.this, "网络异常，请稍候再试", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    publishComment(bookid, commentid, replyto);
                } else {
                    Toaster.getInstance(this).toast(SearchWebPageActivity.this, "提示语：您输入的内容不足5个字！", 1000);
                    etInput.requestFocus();
                }

                break;
            case R.id.btnRetry:
                refreshPageStatus();
                break;
            case R.id.ibBack:
                // On the start page back closes the screen; on a result page it reloads the start
                // page and empties the box with the watcher detached, so no history dropdown or
                // search is triggered.
                if (url.startsWith(HttpRequestUrl.BOOK_STORE_SEARCH_URL)) {
                    finish();
                } else {
                    url = HttpRequestUrl.BOOK_STORE_SEARCH_URL;
                    refreshPageStatus();
                    actInput.removeTextChangedListener(watcher);
                    actInput.setText("");
                    ibClear.setVisibility(View.GONE);
                    actInput.dismissDropDown();
                    actInput.addTextChangedListener(watcher);
                }
                break;
            case R.id.ibSearch:
                // Checks run in order: network, empty text, then the 30-second repeat rule; only
                // after all pass is the term stored and loaded.
                String content = actInput.getText().toString().trim();

                if (!CommonUtil.isConnectingToInternet(this)) {
                    Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    actInput.requestFocus();
                    return;
                }

                if(lastSearchText.equals(content) && !checkTimeEnanble()) {
                    ToastUtil.getInstance().makeToast("请勿频繁搜索相同内容");
                    return;
                }

                // History is one '#'-joined string with new terms appended, so repeats are stored
                // again and only removed on display; a term containing '#' reads back as separate
                // entries.
                String searchHistory = PreferencesUtils.getString(SearchWebPageActivity.this, "search_history");
                if(TextUtils.isEmpty(searchHistory)) {
                    PreferencesUtils.putString(SearchWebPageActivity.this, "search_history", content);
                } else {
                    PreferencesUtils.putString(SearchWebPageActivity.this, "search_history", searchHistory+"#"+content);
                }

                lastSearchText = content;
                // Kept in seconds to match checkTimeEnanble.
                lastSearchTime = System.currentTimeMillis() / 1000;
                searchKey = content;
                loadSearchData();

                CommonUtil.hideSoftInput(this);
                break;
            case R.id.ibClear:
                actInput.setText("");
                actInput.requestFocus();
                break;
        }
    }

    private void loadSearchData() {
        // searchKey is URL encoded before it is appended to the URL.
        try {
            // "keyword=" is appended directly to the base, so the result URL constant must already
            // end with its '?' or '&'; the encoding name is always supported, so url is always
            // replaced before refreshPageStatus.
            url = HttpRequestUrl.BOOK_STORE_SEARCH_RESULT_URL + "keyword=" + URLEncoder.encode(searchKey, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        refreshPageStatus();
    }

    /**
     * True only when more than 30 whole seconds have passed: last search at 100 s gives false at
     * 130 s and true at 131 s.
     */
    private boolean checkTimeEnanble() {

        long current = System.currentTimeMillis();
        if((current / 1000) - lastSearchTime > 30) {
            return true;
        }

        return false;
    }

    @Override
    public void postcomment(HashMap<String, String> map) {
        super.postcomment(map);
        comment_ll.setVisibility(View.VISIBLE);
        etInput.requestFocus();

        if (!isShowInputKey) {
            isShowInputKey = true;
            CommonUtil.showSoftInput(etInput);
        }

        bookid = map.get("bookid");
        // A missing or empty commentid becomes "", which publishComment treats as a new comment.
        commentid = TextUtils.isEmpty(map.get("commentid")) ? "" : map.get("commentid");
        replyto = map.get("replyto");

        setInputText(replyto);
    }

    /**
     * The reply prefix is drawn as an image span over one space character, so it shows as a single
     * block and the cursor goes after it at index 1; without replyto the input is simply emptied.
     */
    private void setInputText(String replyto) {
        if (!TextUtils.isEmpty(replyto)) {
            SpannableString spanString = new SpannableString(" ");
            TextView imgText = new TextView(this);
            imgText.setTextColor(Color.parseColor("#333333"));
            imgText.setText("回复" + replyto + ":");
            imgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.comment_size));
            Drawable d = ViewTools.getInstance().view2Drawable(imgText);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            etInput.setText(spanString);
            etInput.setSelection(1);
        } else {
            etInput.setText("");
        }
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
    }


    /**
     * Builds the request from the format constant with userId, bookid, the encoded text and
     * commentid in that order, signs it, and shows a loading dialog that both callbacks dismiss.
     */
    private void publishComment(String bookid, String commentid, String replyto) {
        String userId = StorageUtils.getUserLoginInfo(this, "user_id");
        String reqUrl = "";
        String commentNickname = "";

        // The text prefix is added only for replies: with replyto "abc" and a commentid, "回复abc:"
        // goes before the trimmed text.
        if (!TextUtils.isEmpty(commentid)) {
            commentNickname = "回复" + replyto + ":";
        }
        try {
            reqUrl = String.format(
                    HttpRequestUrl.PUBLISH_COMMENT_URL,
                    userId, bookid,
                    URLEncoder.encode(commentNickname + etInput.getText().toString().trim(), "utf-8"),
                    commentid
            );

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CommonUtil.getInstance().showLoadingDialog("正在发表", SearchWebPageActivity.this, null, false);

        RequestManager.addRequest(new GsonRequest<BaseType>(
                CommonUtil.signUrl(reqUrl),
                BaseType.class,
                null,
                new Response.Listener<BaseType>() {

                    @Override
                    public void onResponse(BaseType baseType) {
                        CommonUtil.getInstance().dismissLoadingDialog();

                        // A null body counts as failure and leaves the comment box open.
                        if (baseType == null) {
                            Toast.makeText(SearchWebPageActivity.this, "发表失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        } else {
                            // "0000" is the success code; only then is the input cleared, while
                            // any non-null response hides the box.
                            if ("0000".equals(baseType.ret)) {
                                etInput.setText("");
                                Toast.makeText(SearchWebPageActivity.this, baseType.msg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SearchWebPageActivity.this, baseType.msg, Toast.LENGTH_SHORT).show();
                                CommonUtil.showSoftInput(etInput);
                            }

                            comment_ll.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(SearchWebPageActivity.this, "发表失败，请稍候再试", Toast.LENGTH_SHORT).show();
                        CommonUtil.showSoftInput(etInput);
                        CommonUtil.getInstance().dismissLoadingDialog();
                        etInput.requestFocus();
                    }
                }), this);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key follows the same two-way rule as the title bar's back button.
        ibBack.performClick();
    }

    @Override
    protected String changeBookStatus(String _bookIds) {
        LogUtil.e("bookStore", "changeBookStatus()" + ":" + _bookIds);
        String bookIds = _bookIds;
        if (bookIds.contains("[")) bookIds = bookIds.substring(1, bookIds.length() - 1);
        //切掉两边的括号
        if (bookIds.contains("\"")) bookIds = bookIds.replaceAll("\"", ""); //切掉字符串里的引号
        JSONArray jsonArray = new JSONArray();
        String[] bookIdArr = null;
        if (bookIds.contains(",")) bookIdArr = bookIds.split(",");
        else bookIdArr = new String[]{bookIds};
        for (int i = 0; i < bookIdArr.length; i++) {
            LogUtil.e("bookStore", "bookIdArr[" + i + "]=" + bookIdArr[i]);
            boolean inBookShelf = false;
            if (daoColumn.queryById(bookIdArr[i]) != null) inBookShelf = true;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bookId", bookIdArr[i]);
                jsonObject.put("inBookShelf", inBookShelf);
            } catch (JSONException e) {
            }
            jsonArray.put(jsonObject);
        }
        LogUtil.e("bookStore", "changeBookStatus()--" + " webview.loadUrl:" + jsonArray.toString());
        return jsonArray.toString();
    }

    @Override
    protected void callJs(String jsString) {
        // jsString is inserted as the script argument, so it must be a JavaScript literal such as
        // changeBookStatus's JSON array.
        webview.loadUrl("javascript:window.web.onGetBookStatus(" + jsString + ")");
    }

    @Override
    public void onScrollChangend(int dx, int dy) {
        if (dx != 0) {
            if (comment_ll.getVisibility() == View.VISIBLE)
                comment_ll.setVisibility(View.GONE);
            CommonUtil.hideSoftInput(this);
            isShowInputKey = false;
        }
    }


    /**
     * 初始化标题栏
     */
    private void initTitleViews() {
        flInfo = (FrameLayout) findViewById(R.id.flInfo);
        flInput = (FrameLayout) findViewById(R.id.flInput);
        tvTitleInfo = (TextView) findViewById(R.id.tvTitleInfo);

        // The title bar is switched from its info view to the search input view.
        flInfo.setVisibility(View.GONE);
        flInput.setVisibility(View.VISIBLE);
        ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibClear = (ImageButton) findViewById(R.id.ibClear);
        ibSearch = (ImageButton) findViewById(R.id.ibSearch);
        actInput = (AutoCompleteTextView) findViewById(R.id.actInput);
        // Stays hidden until the watcher sees text and toggles it between VISIBLE and GONE.
        ibClear.setVisibility(View.INVISIBLE);
        ibSearch.setOnClickListener(this);
        ibClear.setOnClickListener(this);
        ibBack.setOnClickListener(this);
        actInput.setText("");
        actInput.setDropDownBackgroundDrawable(getResources()
                .getDrawable(R.drawable.search_keylist_bg_new));
        actInput.setDropDownVerticalOffset(10);// 设置下拉框距离出入框的间隔
        actInput.setThreshold(0);
        actInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action submits, but true is returned for every action, so
                // all editor actions are consumed here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ibSearch.performClick();
                    CommonUtil.hideSoftInput(SearchWebPageActivity.this);
                }
                return true;
            }
        });

        actInput.addTextChangedListener(watcher);
        // Focusing an empty box and tapping the box both show the stored history.
        actInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {

                if (arg1 && TextUtils.isEmpty(actInput.getText().toString().trim())) {
                    showSearchHistory();
                }
            }
        });

        actInput.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {                                showSearchHistory();
                    }
                });
    }

    /**
     * Skipped when getNetworkType returns 0; each call starts a separate task, and older tasks'
     * results are dropped in onPostExecute once the text has changed.
     */
    public void search(String key) {

        if (application.getNetworkType() != 0) {
            new SearchTask().execute(key);
        }

    }

    /**
     * Rebuilds the dropdown from all stored history; duplicates are skipped through contains, so
     * it depends on how Suggest defines equality, and the dropdown is shown only when at least one
     * entry exists.
     */
    protected void showSearchHistory() {

        suggestList.clear();

        String searchHistory = PreferencesUtils.getString(SearchWebPageActivity.this, "search_history");
        if(!TextUtils.isEmpty(searchHistory)) {
            String arr[] = searchHistory.split("#");

            for(int i =0; i<arr.length; i++) {
                SearchPageFragment.Suggest suggest = new SearchPageFragment.Suggest();
                suggest.setId("");
                suggest.setTitle(arr[i]);
                if(!suggestList.contains((suggest))) {
                    suggestList.add(suggest);
                }
            }

            if(!suggestList.isEmpty()) {
                adapter = new MyArrayAdapter(application, R.layout.search_result_item, suggestList);
                actInput.setAdapter(adapter);
                actInput.showDropDown();
            }
        }

    }

    /**
     * Returns history entries that start with world, skipping ones contains() reports as
     * already in the returned list.
     */
    private List<SearchPageFragment.Suggest> getSuggest(String world) {

        // An empty world matches every entry; with history "java#javascript#python" and world
        // "java" the result is java then javascript.
        List<SearchPageFragment.Suggest> res = new ArrayList<>();
        String searchHistory = PreferencesUtils.getString(SearchWebPageActivity.this, "search_history");
        if(!TextUtils.isEmpty(searchHistory)) {
            String arr[] = searchHistory.split("#");
            for(int i =0; i<arr.length; i++) {
                if(arr[i].startsWith(world)) {
                    SearchPageFragment.Suggest suggest = new SearchPageFragment.Suggest();
                    suggest.setId("");
                    suggest.setTitle(arr[i]);
                    if(!res.contains((suggest))) {
                        res.add(suggest);
                    }
                }
            }
        }

        return res;
    }



    /**
     * Wraps the current suggestList in a new adapter; nothing happens when the list is empty.
     */
    public void showPopWindow() {

        if (!suggestList.isEmpty()) {
            adapter = new MyArrayAdapter(application, R.layout.search_result_item, suggestList);
            actInput.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 自动补全下拉框的自定义数据类型adapter类
     */
    public class MyArrayAdapter extends ArrayAdapter<SearchPageFragment.Suggest> {
        /**
         * Row layout inflated for every item in getView.
         */
        private int resourceId;

        public MyArrayAdapter(Context context, int textViewResourceId,
                              List<SearchPageFragment.Suggest> objects) {
            super(context, textViewResourceId, objects);
            resourceId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SearchPageFragment.Suggest suggest = getItem(position);

            LayoutInflater vi = (LayoutInflater) SearchWebPageActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            view = vi.inflate(resourceId, parent, false);

            TextView online_user_list_item_textview = (TextView) view
                    .findViewById(R.id.online_user_list_item_textview);
            TextView online_user_list_item_textview_history = (TextView) view
                    .findViewById(R.id.online_user_list_item_textview_history);

            if (TextUtils.isEmpty(suggest.getId())) {
                online_user_list_item_textview.setVisibility(View.GONE);
                online_user_list_item_textview_history
                        .setVisibility(View.VISIBLE);
                online_user_list_item_textview_history.setText(suggest
                        .getTitle());
            } else {
                online_user_list_item_textview_history.setVisibility(View.GONE);
                online_user_list_item_textview.setVisibility(View.VISIBLE);
                online_user_list_item_textview.setText(suggest.getTitle());
            }

            if (position == getCount() - 1)
                view.findViewById(R.id.llLine).setVisibility(View.INVISIBLE);
            else
                view.findViewById(R.id.llLine).setVisibility(View.VISIBLE);

            // The tag carries the Suggest to the click handler below.
            view.setTag(suggest);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    if (arg0.getTag() == null)
                        return;

                    if (arg0.getTag() instanceof SearchPageFragment.Suggest) {
                        SearchPageFragment.Suggest suggest = (SearchPageFragment.Suggest) arg0
                                .getTag();
                        if (TextUtils.isEmpty(suggest.getId())) {
                            // A history row fills the box with the watcher detached, so no
                            // suggestion search starts, then submits the term through ibSearch.
                            actInput.removeTextChangedListener(watcher);
                            actInput.setText(suggest.getTitle());
                            ibClear.setVisibility(View.VISIBLE);
                            actInput.addTextChangedListener(watcher);
                            hideKeyboard();
                            actInput.dismissDropDown();
                            ibSearch.performClick();
                        } else {
                            // 打开书籍详情页
                            startActivity(BookStoreWebPageActivity.newIntent(application.getApplicationContext(), HttpRequestUrl.BOOK_STORE_BOOK_DETAIL_URL + "bookId=" + suggest.getId()));
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Uses actInput's window token, so it hides the keyboard for the search box's window.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(actInput.getWindowToken(), 0);
        }
    }

    /**
     * One task per posted text change; doInBackground always returns null and results travel to
     * onPostExecute in the task's fields.
     */
    class SearchTask extends AsyncTask<String, Void, String> {

        /**
         * Set only after the response parses as JSON; if the request or parse throws first it
         * stays null and onPostExecute shows nothing, not even history matches.
         */
        public String resultKey;
        Long starTime = 0L;
        List<SearchPageFragment.Suggest> resultList = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {

            starTime = System.currentTimeMillis();
            LogUtil.e("SearchBookActivity", "start Time:" + starTime);
            String key = params[0];

            try {
                HttpClient hClient = new DefaultHttpClient();
                // The key is URL-encoded as UTF-8 before it fills the first placeholder.
                String suggestUrl = String.format(SEARCH_URL, URLEncoder.encode(key, "utf-8"), CommonUtil.getCverInfo(SearchWebPageActivity.this));
                HttpGet hGet = new HttpGet(suggestUrl);
                ResponseHandler<String> rHandler = new BasicResponseHandler();
                // A local list is filled here and handed to suggestList on the UI thread, so the
                // watcher's clear() on the shown list does not race this fill.
                resultList = getSuggest(key);
                String data = hClient.execute(hGet, rHandler);
                JSONObject jsonObj = new JSONObject(data);

                long endTime = (System.currentTimeMillis() - starTime);
                LogUtil.e("SearchBookActivity",
                        "search Time:" + ((float) endTime / 1000f));
                LogUtil.e("SearchBookActivity", "jsonObj:" + jsonObj);

                resultKey = key;
                JSONObject spellcheckObj = jsonObj
                        .getJSONObject("response");

                LogUtil.e("SearchPageFragment", "suggestUrl:" + suggestUrl + "----" + spellcheckObj.toString());

                    // Only response.docs as a JSON array is used; any other shape leaves just the
                    // history matches, which stay ahead of remote entries.
                    if(spellcheckObj.has("docs") && spellcheckObj.get("docs") instanceof JSONArray) {
                        JSONArray docsArr = spellcheckObj.getJSONArray("docs");
                        if(docsArr!=null && docsArr.length()>0) {
                            TypeToken<List<SearchPageFragment.Suggest>> token = new TypeToken<List<SearchPageFragment.Suggest>>(){};
                            // Gson maps each doc onto Suggest by field name.
                            List<SearchPageFragment.Suggest> suggestRes = new Gson().fromJson(docsArr.toString(), token.getType());
                            if(suggestRes!=null) resultList.addAll(suggestRes);
                        }
                    }

            } catch (Exception e) {
                Log.w("Error", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Stale results are dropped: type "ab" then "abc", and the "ab" task finishing later
            // sees "abc" in the box and does nothing.
            if (!resultList.isEmpty() && actInput.getText()
                    .toString().trim().equals(resultKey)) {
                // Swaps the list object itself, so earlier adapters keep the old list while
                // showPopWindow builds a new one over this one.
                suggestList = resultList;
                showPopWindow();
            }
        }
    }
}
