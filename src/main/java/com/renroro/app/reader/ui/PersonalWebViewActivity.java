/*
 * Shows the web page named by the "url" extra in the web view inherited from BaseWebViewActivity,
 * adding the logged-in user id and app parameters to the address before loading it. The title
 * arrow, the web view's key listener and dispatchKeyEvent all go back through the web history
 * first and finish the activity only when there is no earlier page. JavaScript and the JsListener
 * bridge are switched on right after the first load call.
 */
package com.renroro.app.reader.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.HashMap;

public class PersonalWebViewActivity extends BaseWebViewActivity {
	private LinearLayout web_content_l;
    private String loadUrl;

	HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
        // The container is hidden by default in the shared layout, so this screen makes it visible
        // before the web settings are applied.
        web_content_l=(LinearLayout)findViewById(R.id.web_content_l);
        web_content_l.setVisibility(View.VISIBLE);
		super.initWebSettings();
		loadUrl = getIntent().getStringExtra("url");
		LogUtil.e("PersonalWebViewActivity", "url:" + loadUrl);

		// The title is replaced only when a non-empty "title_name" extra is given, otherwise the
		// layout's own text stays.
		String title_name = getIntent().getStringExtra("title_name");
		if (!TextUtils.isEmpty(title_name)) {
			((TextView) findViewById(R.id.title_name)).setText(title_name);
		}
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (web_content_data.canGoBack()) {
					web_content_data.goBack();
				} else {
					finish();
				}
			}
		});

		web_content_data.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of a back press is acted on, so one press moves back at
				// most one page.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (web_content_data.canGoBack()) {
							web_content_data.goBack();
							return true;
						}
						finish();
					}
				}
				return false;
			}
		});
		loadWebData(loadUrl, null);
		setJsListener();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back presses are caught here before any view sees them. When there is no history,
		// finish() runs and the event still goes on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 如果当前webview正在显示某一页面，则返回上一页，否则退出当前activity
			if (web_content_data.canGoBack()) {
				web_content_data.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	void loadWebData(String url, String params) {
		String tempUrl;
		// When params is empty the user id becomes the first query value. For example, "a/p"
		// becomes "a/p?user_id=U" and "a/p?x=1" becomes "a/p?x=1&user_id=U". A non-empty params is
		// appended as-is after an existing '?', so any '&' must already be in params.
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

		// This is always joined with '&' because each branch above has already left a query string
		// on the address.
		tempUrl += "&webPage_ver=2.0";
		//gpid返回来源号
		tempUrl += "&gpid=" + CommonUtil.getMetaValue(this, "KONGAD_APPKEY");
		//cver返回版本号
		tempUrl += "&cver=" + CommonUtil.getCverInfo(this);

		LogUtil.e("reader", "P-url : " + tempUrl);
		web_content_data.loadUrl(tempUrl);
	}

	private String getUserID() {
		return StorageUtils.getUserLoginInfo(this, "user_id");
	}

	/**
	 * Called after loadWebData has started the first load.
	 */
	void setJsListener() {
		web_content_data.getSettings().setJavaScriptEnabled(true);
		web_content_data.addJavascriptInterface(new JsListener(), "JsListener");
	}

}
