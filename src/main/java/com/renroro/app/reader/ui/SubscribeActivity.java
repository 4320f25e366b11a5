/*
 * Shows a purchase web page. initData reads book, content, chapter and index IDs plus a flag from
 * the intent extras, and builds a POST body with OrderManager. initWebView then attaches the SDK's
 * JavaScript bridge and client and posts that body to BaseCm.url, so initData must run first. The
 * page reports results through MyClientCallbackImpl.onCallBack: code "200" with the chapter flag
 * starts BaseCm.getChapterInfo with ydHandler, other codes show a toast, and a session timeout
 * closes the screen. Back presses open a dialog offering to step back a page or close.
 */
package com.renroro.app.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.ObleTecSDKWebViewClient;
import com.obletec.sdk.ClientCallbackImpl;
import com.renroro.app.book.R;
import com.renroro.app.reader.model.BaseCm;
import com.renroro.app.reader.utils.DialogUtil;
import com.renroro.app.reader.utils.OrderManager;
import com.renroro.app.reader.bookstore.ProgressWebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/**
 * Hosts the purchase web page in a ProgressWebView bridged to the ObleTec SDK. After a successful
 * chapter order it returns RESULT_OK to the caller once the chapter fetch posts
 * DOWN_YD_CHAPTER_OVER.
 */
public class SubscribeActivity extends Activity {
	private static final String TAG = "SubscribeActivity";
	private String postData;
	public String bookId;
	private Context mContext;
	public String chapter_Id;
	public String content_Id;
	Bundle extras;
	DialogUtil dialogUtil;
	/**
	 * Message values ydHandler acts on: this one sets RESULT_OK then finishes. Value 3 finishes
	 * without setting a result, so the caller gets Activity's default RESULT_CANCELED.
	 */
	final int DOWN_YD_CHAPTER_OVER = 2;
	/**
	 * Holds the "flag" extra; compared against FLAG_SUBSCRIBE_CHAPTER and FLAG_SUBSCRIBE_DOWNLOAD
	 * in the callback.
	 */
	public String flag_subscribe = "";
	/**
	 * Created during field initialisation on the main thread, so handleMessage, setResult and
	 * finish run on the UI thread.
	 */
	Handler ydHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_YD_CHAPTER_OVER:
				setResult(RESULT_OK);
				finish();
				break;
			case 3:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private String index_Id;
	
	ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_webview);
		findViewById(R.id.menu_left).setBackgroundResource(R.drawable.left_back);
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.title_edit)).setText("购买图书");
		((ImageView) findViewById(R.id.more_btn)).setVisibility(View.INVISIBLE);
		mContext = this;
		initData();
		initWebView();
		// Created after initWebView; the callback and back-press code therefore check it for null
		// before use.
		dialogUtil = new DialogUtil(this);
	}

	private void initData() {
		extras = getIntent().getExtras();
		flag_subscribe = extras.getString("flag");
		bookId = extras.getString("bookId");
		content_Id = extras.getString("content_Id");
		chapter_Id = extras.getString("chapter_Id");
		// Read from the "index_" key and passed through to getChapterInfo.
		index_Id = extras.getString("index_");
		try {
			// If encoding fails, postData stays null and initWebView posts nothing, leaving the
			// page blank.
			postData = OrderManager.getPostData(content_Id, chapter_Id);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	
	public static final int TAG_DOWNLOAD_FAILED = 1024;
	public static final int TAG_DOWNLOAD_SUCESS = 2014;
	public static final String TAG_IS_LOCAL_BOOK = "isLcoal";
	public static final String FLAG_SUBSCRIBE_DOWNLOAD = "subscribe_downlad";
	/**
	 * Values expected in the "flag" extra; only the chapter flag leads to further work after a
	 * successful order.
	 */
	public static final String FLAG_SUBSCRIBE_CHAPTER = "subscribe_chapter";
	public static final String FLAG_BIND_PHONENUM = "bind_phonenum";
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webview =  (ProgressWebView) findViewById(R.id.webview);
		webview.requestFocus();
		webview.setScrollbarFadingEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setVerticalScrollBarEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Binds the web view, the result callback and a client whose three overrides each only
		// delegate to the SDK client.
		ObleTec.getInstance().addJavascriptInterface(webview,
				new MyClientCallbackImpl(),
				new ObleTecSDKWebViewClient(SubscribeActivity.this) {
					// 重新实现需要重写的方法

					public void onPageStarted(WebView view,
							String url,
							Bitmap favicon) {
						super.onPageStarted(view,
								url, favicon);
					}

					public void onPageFinished(WebView view,
							String url) {
						super.onPageFinished(view,
								url);
					}

					public boolean shouldOverrideUrlLoading(
							WebView view,
							String url) {
						return super.shouldOverrideUrlLoading(
								view, url);
					}

				});

		if (postData != null) {
			
			// Sends postData as a UTF-8 POST body; an ordinary load would not carry the order
			// parameters.
			webview.postUrl(BaseCm.url, EncodingUtils.getBytes(postData, "utf-8"));
		}
	}

	/**
	 * Receives actions raised by the page through the SDK bridge and always returns an empty
	 * string.
	 */
	public class MyClientCallbackImpl extends ClientCallbackImpl {
		public MyClientCallbackImpl() {
		}

		public String onCallBack(JSActions action,
				HashMap<String, String> mParams) {
			switch (action) {
			case subscribeContent:

				String codeSubscribeContent = mParams.get("code");
				String codeDescSubscribeContent = mParams.get("code_desc");
				// On success with the download flag nothing more happens, and the screen stays
				// open until the user leaves. With the chapter flag it stays open until ydHandler
				// receives its message.
				if ("200".equals(codeSubscribeContent)) {
						if (flag_subscribe.equals(FLAG_SUBSCRIBE_CHAPTER)) {
							// 订购单张收费章节
							new BaseCm(mContext)
									.getChapterInfo(bookId, content_Id, chapter_Id,
											index_Id, null, null, null,
											ydHandler);
						} else if (flag_subscribe
								.equals(FLAG_SUBSCRIBE_DOWNLOAD)) {
							//购买单张收费章节 下载
						} 
					
				} else if ("90000".equals(codeSubscribeContent)) {
					if (dialogUtil != null) {
						dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent
								+ ", "
								+ codeDescSubscribeContent);
					}
				} else if ("90015".equals(codeSubscribeContent)) {
					if (dialogUtil != null) {
						dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent
								+ ", "
								+ codeDescSubscribeContent);
					}
				} else if ("90001".equals(codeSubscribeContent)) {
					if (dialogUtil != null) {
						dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent
								+ ", "
								+ codeDescSubscribeContent);
					}
				} else if ("90008".equals(codeSubscribeContent)) {
					if (dialogUtil != null) {
						dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent
								+ ", " + codeDescSubscribeContent);
					}
				} else if ("90016".equals(codeSubscribeContent)) {
					if (dialogUtil != null) {
						dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent
								+ ", "
								+ codeDescSubscribeContent);
					}
				} else {
					if (dialogUtil != null) {
						dialogUtil.displayToast("订购失败，返回码：" + codeSubscribeContent
								+ ", "
								+ codeDescSubscribeContent);
					}
				}
				if (!"200".equals(codeSubscribeContent)) {
				}
				break;

			case sessionTimeOut:
				// Uses the application context so the toast outlives this activity, which finishes
				// right after.
				Toast.makeText(getApplicationContext(),
						"session 超时，请重新操作", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
			return "";
		}
	}
	
	/**
	 * Replaces the default back behaviour, so back never closes the screen directly. If dialogUtil
	 * is null, the press does nothing at all.
	 */
	public void onBackPressed() {
		DialogInterface.OnClickListener lastWebPageButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
				// On the first page the web view has no history; a toast says so and the screen
				// stays.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					Toast.makeText(getApplicationContext(), "已经到首页!",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		DialogInterface.OnClickListener closeWebPageButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.cancel();
				
				finish();
			}
		};
		if (dialogUtil != null)
			dialogUtil.showBackWebProcessDialog("您是要返回哪里",
					lastWebPageButtonListener, closeWebPageButtonListener);
	}
}
