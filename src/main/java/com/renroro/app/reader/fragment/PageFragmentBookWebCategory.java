/*
 * Shows a web page loaded from HttpRequestUrl.BOOK_STORE_CATEGORY_URL plus query parameters built
 * from a map, inside a ProgressWebView with pull-to-refresh. onCreateView binds every view, wires
 * the clicks and the refresh listener, and then calls initWebViewSetting, because the settings and
 * the client are applied to webView. The overridden base-class hooks (error page, load finish,
 * progress, client info, login) then act on those same views. The host must pass in the sliding
 * menu and the view pager through setSm and setmPager, because the title and button clicks act on
 * them.
 */
package com.renroro.app.reader.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BaseStoreWebFragment;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.bookstore.ProgressWebView;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.ui.SearchBookActivity;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.util.DensityUtil;
import com.slidingmenu.lib.SlidingMenu;

import java.util.Map;

/**
 * 分类频道-网页数据
 */
public class PageFragmentBookWebCategory extends BaseStoreWebFragment implements View.OnClickListener {


    /**
     * Assigned only through setSm. The left title tap toggles it without a null check, so it must
     * be set before that view can be tapped.
     */
    public SlidingMenu sm;
    public LinearLayout title_left;
    public LinearLayout title_right;
    public Button btnRetry;
    public Button btnGo2BookShelf;
    public ProgressWebView webView;
    public LinearLayout llError;
    private SwipeRefreshLayout refresh;

    /**
     * Pager shared with the host. It may be null, and then the shelf button and go2LoginPage do
     * nothing.
     */
    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.book_webstore_layout, container, false);
        webView = (ProgressWebView) v.findViewById(R.id.webview);
        llError = (LinearLayout) v.findViewById(R.id.llError);
        title_right = (LinearLayout) v.findViewById(R.id.title_right);
        title_left = (LinearLayout) v.findViewById(R.id.title_left);
        btnRetry = (Button) v.findViewById(R.id.btnRetry);
        btnGo2BookShelf = (Button) v.findViewById(R.id.btnGo2BookShelf);
        btnRetry.setOnClickListener(this);
        btnGo2BookShelf.setOnClickListener(this);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        refresh = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.color800d1a);
        // Places the spinner's resting position 20 dp down, converted to pixels for the current
        // screen density.
        refresh.setProgressViewOffset(false, 0, DensityUtil.dip2px(getActivity(), 20));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh and the retry button both end in the inherited
                // refreshPageStatus. The spinner is stopped again in loadFinish.
                refreshPageStatus();
            }
        });
        initWebViewSetting();
        return v;
    }


    private void initWebViewSetting() {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // With the wide view port off, the page's layout width follows the WebView's own width,
        // and overview mode with the NORMAL algorithm fits the page to it.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAppCacheEnabled(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webView.setWebViewClient(new BaseWebViewClient());
        // Exposes a JsListener to page scripts as the global "zhulang". It is registered before
        // any loadUrl call so that the first page loaded already sees it.
        webView.addJavascriptInterface(new JsListener(), "zhulang");
    }

    @Override
    protected void setWebTitle(String url) {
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
    protected void loadFinish() {
        // Posted through runOnUiThread so the spinner can be stopped whichever thread calls
        // loadFinish. On the UI thread it runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh.isRefreshing()) {
                    refresh.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void loadWebData(final Map<String, String> map) {
        // The string from createMap2UrlParams is appended unchanged to the base URL, so any
        // separator between the two must already be part of one of them.
        String url = BookStoreHelper.getInstance().createMap2UrlParams(map);
        String targetURL = HttpRequestUrl.BOOK_STORE_CATEGORY_URL + url;
        webView.loadUrl(targetURL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left://菜单
                sm.toggle();
                break;
            case R.id.title_right://搜索
                startActivity(SearchBookActivity.newIntent(getActivity()));
                break;
            case R.id.btnRetry:
                // Retry needs a stored user_id. When it is empty or missing, a toast asks the user
                // to log in first and the pager moves to the login page instead of reloading.
                if (TextUtils.isEmpty(StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(), "user_id"))) {
                    Toaster.getInstance(PocketreadingApplication.getContext()).toast(PocketreadingApplication.getContext(), "请先登录", 1000);
                    go2LoginPage();
                    return;
                }
                refreshPageStatus();
                break;
            case R.id.btnGo2BookShelf:
                if (mPager != null) {
                    // Moves the shared pager to index 0.
                    mPager.setCurrentItem(0);
                }
                break;
        }
    }

    /**
     * 设置客户端相关信息
     */
    @Override
    protected void setClientInfo() {
        // The client info is spliced unquoted into the script, so getClientInfo must return a
        // valid JavaScript expression, such as an object literal.
        webView.loadUrl("javascript:window.setClientInfo("+ BookStoreHelper.getInstance().getClientInfo()+")");
    }

    @Override
    protected void go2LoginPage() {
        if (mPager != null) {
            // Switches the shared pager to index 3. Nothing happens when no pager was set.
            mPager.setCurrentItem(3);
        }
    }

    @Override
    protected void onLoadProgressChanged(WebView view, int newProgress) {
        // Forwards each progress value to the ProgressWebView's own handler.
        webView.onProgressChanged(view, newProgress);
    }

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    public void setmPager(ViewPager mPager) {
        this.mPager = mPager;
    }

}
