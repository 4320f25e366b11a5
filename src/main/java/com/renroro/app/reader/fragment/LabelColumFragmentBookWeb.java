/*
 * Shows a store web page in a ProgressWebView, with pull-to-refresh and an error panel, loading a
 * URL passed through newInstance's arguments. onCreate reads that URL into reqUrl, and
 * onCreateView wires the views and listeners before configuring the WebView. loadWebData appends
 * parameters built by BookStoreHelper to reqUrl and loads the result. The overridden base-class
 * hooks toggle the error panel, stop the refresh spinner and push client info into the page
 * through JavaScript. Swiping down and the retry button both call refreshPageStatus.
 */
package com.renroro.app.reader.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.bookstore.BaseStoreWebFragment;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.bookstore.ProgressWebView;
import com.renroro.app.reader.ui.SearchBookActivity;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.util.DensityUtil;

import java.util.Map;

public class LabelColumFragmentBookWeb extends BaseStoreWebFragment implements View.OnClickListener{
    public RelativeLayout title_bar_container;
    public LinearLayout title_left;
    public LinearLayout title_right;
    private SwipeRefreshLayout refresh;
    public ProgressWebView webView;
    public LinearLayout llError;
    public Button btnRetry;
	public Button btnGo2BookShelf;
	/**
	 * Static, so all instances share it and the last setTestViewPagerFragment call wins;
	 * setWebTitle only checks it for null.
	 */
	public static TestViewPagerFragment testViewPagerFragment;
	
	public String reqUrl;
	
	/**
	 * The URL rides in the arguments Bundle under "url", which the framework keeps across fragment
	 * recreation; onCreate reads it back from there.
	 */
	public static LabelColumFragmentBookWeb newInstance(String url) {
		LabelColumFragmentBookWeb frg = new LabelColumFragmentBookWeb();
		Bundle b = new Bundle();
		b.putString("url", url);
		frg.setArguments(b);
		return frg;
	}
	
	public void setTestViewPagerFragment(TestViewPagerFragment tvp){
		this.testViewPagerFragment = tvp;
	}
	    
    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments exist only when the fragment is built through newInstance; a bare constructor
		// leaves getArguments() null and this line throws.
		reqUrl = getArguments().getString("url");
	}
    
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.book_webstore_layout, container, false);
    	webView = (ProgressWebView) view.findViewById(R.id.webview);
		llError = (LinearLayout)view.findViewById(R.id.llError);
        title_bar_container = (RelativeLayout)view.findViewById(R.id.title_bar_container);
        title_bar_container.setVisibility(View.GONE);
        title_right = (LinearLayout)view.findViewById(R.id.title_right);
        title_left = (LinearLayout)view.findViewById(R.id.title_left);
        btnRetry = (Button)view.findViewById(R.id.btnRetry);
        btnGo2BookShelf = (Button)view.findViewById(R.id.btnGo2BookShelf);
        btnGo2BookShelf.setVisibility(View.GONE);
        btnRetry.setOnClickListener(this);
        btnGo2BookShelf.setOnClickListener(this);
        title_left.setOnClickListener(this);
        title_right.setOnClickListener(this);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refresh.setColorSchemeResources(R.color.color800d1a);
        // The spinner starts at 0 and comes to rest 20dp below the top, with the dp value
        // converted to pixels for the screen density.
        refresh.setProgressViewOffset(false, 0, DensityUtil.dip2px(getActivity(), 20));
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshPageStatus();
			}
		});
		// Must run after webView is found above, since every line of initWebViewSetting
		// dereferences it.
		initWebViewSetting();
    	return view;
    };
    
    private void initWebViewSetting() {
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setAppCacheEnabled(true);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		webView.setWebViewClient(new BaseWebViewClient());

		webView.setWebChromeClient(new BaseWebViewChromeClient());
		// Exposes a JsListener to page scripts as window.zhulang; it is reachable only because
		// JavaScript is enabled above.
		webView.addJavascriptInterface(new JsListener(), "zhulang");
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
		// Returns when detached, where getActivity() is null; otherwise it posts to the UI thread,
		// since the SwipeRefreshLayout may only be touched there.
		if (getActivity() == null) {
			return;
		}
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
	public void loadWebData(Map<String, String> map) {
		// The parameter string is appended verbatim, so any '?' or '&' separator must come from
		// reqUrl or from createMap2UrlParams.
		String params = BookStoreHelper.getInstance().createMap2UrlParams(map);
		String url = reqUrl + params;
		webView.loadUrl(url);
	}

	@Override
	protected void go2LoginPage() {
	}

	@Override
	protected void setClientInfo() {
		// The client info is spliced raw into the javascript: URL as the call's argument, so it
		// must already be a valid JavaScript expression.
		webView.loadUrl("javascript:window.setClientInfo("+ BookStoreHelper.getInstance().getClientInfo() + ")");
	}

	@Override
	public void onClick(View v) {
		// title_left and btnGo2BookShelf are registered but have no case here, so clicks on them
		// do nothing.
		switch (v.getId()) {
		case R.id.title_right:
			startActivity(SearchBookActivity.newIntent(getActivity()));
			break;

		case R.id.btnRetry:
			String temp_userid = StorageUtils.getUserLoginInfo(
					PocketreadingApplication.getContext(),
					"user_id");
			// TextUtils.isEmpty covers both null and "": with no stored user id, retry shows a
			// toast and calls go2LoginPage instead of reloading.
			if (TextUtils.isEmpty(temp_userid)) {
				//登录操作
				Toaster.getInstance(PocketreadingApplication.getContext()).toast(
						PocketreadingApplication.getContext(), "请先登录", 1000);
				go2LoginPage();
				return;
			}
			refreshPageStatus();
			break;
		}
	}

	@Override
	protected void onLoadProgressChanged(WebView view, int newProgress) {
		// Always reports 100 to the progress view, whatever newProgress is.
		webView.onProgressChanged(view, 100);
	}

	@Override
	protected void setWebTitle(String title) {
		if (testViewPagerFragment!=null) {
		}		
	}
	
	
	
}
