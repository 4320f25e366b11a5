/*
 * Shows the user's recharge and consumption records as web pages inside a WebView, with two tab
 * buttons that switch between the two record URLs. onCreate runs the steps in a fixed order: find
 * views, attach the tab listeners, read login and device info, then build both URLs, configure the
 * WebView and load the recharge page. Each load goes through loadWebData, which adds query
 * parameters and shows a loading dialog that the WebViewClient dismisses in onPageFinished. While
 * the device is offline or a page fails, the WebView is hidden and an error panel with retry and
 * exit buttons is shown in its place.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.BaseWebView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 充值记录
 *
 */
public class RechargeRecordPageActivity extends SwipeBackActivity implements View.OnClickListener
{
	private Context mContext;
	private SwipeBackLayout mSwipeBackLayout;
	private LayoutInflater inflater;
	private RelativeLayout my_qa_submit;
	/**
	 * Filled by getReParams from the stored "user_id"; an empty string stands in when nothing is
	 * stored.
	 */
	private String mobilenumber = "";
	private String content = "";
	private String versionnumber = ""; // 版本号
	private String mobiletype = ""; // 手机型号
	private String imei = ""; // 手机唯一标示
	private TextView rechange_btn;
	private TextView consume_btn;
	/**
	 * Built once in initData from the stored user id; the tab buttons reload these URLs.
	 */
	String rechange_URL;
	String consume_URL;
	protected WebView web_content_data;

	/**
	 * The calls run in this order because each later step needs the views found by initview;
	 * initData needs web_content_data in particular.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.mContext = this;
		setContentView(R.layout.consume_layout);
		initview();
		 setOnlistener();
		getReParams();
		initData();
	}

	private void initview()
	{
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		web_content_data = (BaseWebView) findViewById(R.id.web_content_data);
		rechange_btn = (TextView) findViewById(R.id.rechange_btn);
		consume_btn = (TextView) findViewById(R.id.consume_btn);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		((TextView) findViewById(R.id.title_edit)).setText("充值记录");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	private void setOnlistener()
	{
		rechange_btn.setOnClickListener(this);
		consume_btn.setOnClickListener(this);
	}

	/**
	 * Each tab marks its own button as selected and the other as default, then loads its own URL.
	 * The record page loads first, and no button is marked until one is tapped.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.consume_btn:
			{
				this.rechange_btn.setBackgroundResource(R.drawable.feed_bg_left_default_corner);
				this.consume_btn.setBackgroundResource(R.drawable.feed_bg_right_select_corner);
				consume_btn.setTextColor(getResources().getColor(android.R.color.white));
				rechange_btn.setTextColor(getResources().getColor(R.color.color7E7E7E));
				loadWebData(consume_URL, null);
				break;
			}

			case R.id.rechange_btn:
			{
				this.rechange_btn.setBackgroundResource(R.drawable.feed_bg_left_select_corner);
				this.consume_btn.setBackgroundResource(R.drawable.feed_bg_right_default_corner);
				rechange_btn.setTextColor(getResources().getColor(android.R.color.white));
				consume_btn.setTextColor(getResources().getColor(R.color.color7E7E7E));
				loadWebData(rechange_URL, null);
				break;
			}
			default:
			{
				break;
			}
		}
	}


	private void initData()
	{
		rechange_URL = HttpRequestUrl.BOOK_RECHARGE_RECORD_URL + "userid=" + getUserID();
		consume_URL = HttpRequestUrl.BOOK_CONSUME_URL + "userid=" + getUserID();
		initWebSettings();
		
		loadWebData(rechange_URL, null);
	}



	private void getReParams()
	{
		// getUserLoginInfo is read twice so that a null result becomes "" instead of being stored.
		mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_id");
		versionnumber = CommonUtil.getInstance().getVersionNameInfo();
		mobiletype = "android" + "|" + CommonUtil.getInstance().getPhoneTypeInfo();
		imei = CommonUtil.getInstance().getImeiInfo(mContext);
	}

	
	
	
	
	/**
	 * Runs once from initData before the first load. Cache and history are cleared each time the
	 * activity starts.
	 */
	void initWebSettings() 
	{
		
		web_content_data.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web_content_data.getSettings().setJavaScriptEnabled(true);
		 web_content_data.getSettings().setJavaScriptEnabled(true);
	    web_content_data.getSettings().setUseWideViewPort(false);
	    web_content_data.getSettings().setLoadWithOverviewMode(true);//自适应屏幕布局

	   web_content_data.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
	   web_content_data.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	   web_content_data.getSettings().setDefaultTextEncodingName("utf-8");

	   web_content_data.getSettings().setAppCacheEnabled(true);
	   web_content_data.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
	   web_content_data.clearCache(true);
	   web_content_data.clearHistory();

	    web_content_data.setWebViewClient(new WebViewClient() {
	      @Override
	      public void onPageFinished(WebView view, String url) {
	    		CommonUtil.getInstance().dismissLoadingDialog();
	      }
	    });

	    // This second client is registered after the first one and replaces it, so these callbacks
	    // are the ones attached to the WebView.
	    web_content_data.setWebViewClient(new WebViewClient() {

	      @Override
	      public boolean shouldOverrideUrlLoading(WebView view, String url) {

	    	  
	        // Returning true stops the WebView from loading the link while offline. Online, the
	        // default result from super lets the WebView load the URL itself.
	        boolean result = true;
	        if(!CommonUtil.getInstance().isConnectingToInternet(mContext))
	        {
	        	loadErrorPage();
	        }
	        else
	        {
	        	hidErrorPage();
	        	result = super.shouldOverrideUrlLoading(view, url);
	        }
	        return result;
	      }

	      // Any load error swaps the WebView for the error panel; the panel stays until a later
	      // page start or link succeeds online.
	      @Override
	      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	  loadErrorPage();
	        super.onReceivedError(view, errorCode, description, failingUrl);
	      }

	      // Offline, super is not called and the error panel is shown instead.
	      @Override
	      public void onPageStarted(WebView view, String url, Bitmap favicon) {

	    	  if(!CommonUtil.getInstance().isConnectingToInternet(mContext))
	          {
	          	loadErrorPage();
	          }
	          else
	          {
	          	hidErrorPage();
	            super.onPageStarted(view, url, favicon);
	          }
	      }

	      // Closes the dialog opened by loadWebData, whether the page loaded or failed.
	      @Override
	      public void onPageFinished(WebView view, String url) {
	    	  	CommonUtil.getInstance().dismissLoadingDialog();
	      }
	    });

	    
	     CookieManager.getInstance().setAcceptCookie(true);
	  }

	  
	  /**
	   * The listeners are set again on every call. Retry reloads the current URL of the WebView,
	   * and the other button closes the activity.
	   */
	  void loadErrorPage()
	  {
		  findViewById(R.id.llError).setVisibility(View.VISIBLE);
		  findViewById(R.id.llError).findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener()
		  {
			  @Override
			  public void onClick(View v)
			  {
				  web_content_data.clearView();
				  web_content_data.reload();
			  }
		  });
		  findViewById(R.id.llError).findViewById(R.id.btnGo2BookShelf).setOnClickListener(new View.OnClickListener()
		  {
			  @Override
			  public void onClick(View v)
			  {
				  finish();
			  }
		  });
		  findViewById(R.id.web_content_data).setVisibility(View.GONE);
	  }
	  

	  void hidErrorPage()
	  {
		  findViewById(R.id.llError).setVisibility(View.GONE);
		  findViewById(R.id.web_content_data).setVisibility(View.VISIBLE);
	  }

	  
	  
	  
	  /**
	   * For example, url ".../r?userid=7" with empty params becomes
	   * ".../r?userid=7&user_id=7&webPage_ver=2.0&gpid=…&cver=…". When params is not empty and url
	   * already has "?", params is appended as is, so it has to carry its own leading "&".
	   */
	  void loadWebData(String url,String params)
	  {
		  String tempUrl = "";
		  // 追加参数
		  if (TextUtils.isEmpty(params))
		  {
			  if(url.contains("?"))
			  {
				  tempUrl = url + "&user_id=" + getUserID();
			  }
			  else
			  {
				  tempUrl = url + "?user_id=" + getUserID();
			  }
		  }
		  else
		  {
			  if(url.contains("?"))
			  {
				  tempUrl = url + params;
			  }
			  else
			  {
				  tempUrl = url + "?" + params;
			  }
		  }
		  
		  // 固定参数
		  tempUrl = tempUrl + "&webPage_ver=2.0";
		  tempUrl = tempUrl + "&gpid=" + CommonUtil.getInstance().getMetaValue(this, "KONGAD_APPKEY");
		  tempUrl = tempUrl + "&cver=" + CommonUtil.getInstance().getCverInfo(this);

		  // The loading dialog stays open until the client's onPageFinished dismisses it.
		  CommonUtil.getInstance().showLoadingDialog("加载中...",this, null);
		  web_content_data.loadUrl(tempUrl);
	  }

	  private String getUserID()
		{
			return StorageUtils.getUserLoginInfo(this, "user_id");
		}
}
