// Stand-in for the obletec SDK's ObleTec: China Mobile's reading content-and-billing service, which
// can't be had here. Nothing is ever ordered: chapter checks answer "not subscribed" (2016) and agent
// orders "not ordered", so the app's own order flow runs; there is no content to list or download.
package com.obletec.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class ObleTec {
	private static final ObleTec INSTANCE = new ObleTec();
	private static final int NOT_SUBSCRIBED = 2016;

	private Context mAppContext;

	public static ObleTec getInstance() {
		return INSTANCE;
	}

	public Context getAppContext() {
		return mAppContext;
	}

	/** No user is signed in to the service. */
	public String getUserID() {
		return "";
	}

	/** Answers what=76 without "contentInfo": the service knows no such book. */
	public void getContentInfo(String contentId, Handler handler) {
		reply(handler, 76, new Bundle());
	}

	public void getChapterInfo(String contentId, String chapterId, String pageOrder, String offset,
			String numberOfPages, Handler handler) {
		Bundle data = new Bundle();
		data.putInt("resultCode", NOT_SUBSCRIBED);
		reply(handler, 2, data);
	}

	public void getChapterList(String contentId, String start, String count, Handler handler) {
		Bundle data = new Bundle();
		data.putInt("resultCode", NOT_SUBSCRIBED);
		reply(handler, 67, data);
	}

	/** Nothing is ordered, so there is nothing to download and no answer. */
	public void downloadContent(String contentId, Handler handler) {
	}

	public void downloadContentAck(String transactionId, String contentId, String isSuccessful, String isNormal,
			long length, String errorCode, long endTime, Handler handler) {
	}

	/** No session with the service, so no token and no answer. */
	public void getAccessToken(Handler handler) {
	}

	/** Answers like the agent-order check: HTTP 200 with result false (not ordered). */
	public void checkAgentOrder(String contentId, String chapterId, Handler handler) {
		Bundle data = new Bundle();
		data.putString("contentId", contentId);
		if (!TextUtils.isEmpty(chapterId)) {
			data.putString("chapterId", chapterId);
		}
		data.putInt("responseCode", 200);
		data.putBoolean("result", false);
		reply(handler, 3071, data);
	}

	/** Sets up webView for the order pages: their script calls ObleTecSDK.callBack(action, paramsJson). */
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public void addJavascriptInterface(WebView webView, final ClientCallbackImpl callback, ObleTecSDKWebViewClient client) {
		mAppContext = webView.getContext().getApplicationContext();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String callBack(String action, String paramsJson) {
				HashMap<String, String> params = new HashMap<String, String>();
				ClientCallbackImpl.JSActions jsAction;
				try {
					jsAction = ClientCallbackImpl.JSActions.valueOf(action);
					JSONObject json = new JSONObject(paramsJson);
					for (Iterator<String> keys = json.keys(); keys.hasNext();) {
						String key = keys.next();
						params.put(key, json.optString(key));
					}
				} catch (Exception e) {
					return ""; // an unknown action or bad parameters
				}
				return callback.onCallBack(jsAction, params);
			}
		}, "ObleTecSDK");
	}

	private static void reply(Handler handler, int what, Bundle data) {
		if (handler != null) {
			Message msg = Message.obtain(handler, what);
			msg.setData(data);
			msg.sendToTarget();
		}
	}
}
