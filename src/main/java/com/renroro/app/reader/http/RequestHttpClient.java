/*
 * Sends signed requests off the main thread and reports the raw response text. Each public method
 * names an endpoint and passes its fields as alternating key and value strings to get. get builds
 * the parameter map with params and hands it to execute; sendReadLog and getIp call execute
 * directly, to post a form body or to skip signing. execute encodes the query, then a pooled
 * thread opens the connection, reads the body and reports through the handler. One shared instance
 * from getInstance holds the thread pool.
 */
package com.renroro.app.reader.http;

import android.content.Context;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.v2.net.callback.RestCallback;
import com.renroro.app.reader.v2.net.service.ApiService;
import com.renroro.app.reader.v2.net.util.ApiHelper;
import com.renroro.app.reader.v2.util.FileUtilNew;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.client.Response;

/**
 * 旧接口的 http 客户端：每个请求在后台线程执行，结果通过 AsyncHttpResponseHandler 回调（handler 可为 null）。
 * 参数 = 公共参数（userId、mobilenumber、user_key、cver、gpid）+ 接口参数，再加 sign、sign_type。
 */
public class RequestHttpClient {

	private static final String TAG = "RequestHttpClient";
	/**
	 * Applied to both connecting and reading, in milliseconds: 15 seconds each.
	 */
	private static final int TIMEOUT = 15 * 1000;
	private static RequestHttpClient instance;
	/**
	 * Cached pool: a new thread is made whenever no idle one is free, so parallel requests run at
	 * once instead of queuing.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Synchronized so that threads calling at the same moment still share one instance.
	 */
	public static synchronized RequestHttpClient getInstance() {
		if (instance == null) {
			instance = new RequestHttpClient();
		}
		return instance;
	}

	/** 参数签名 */
	public static String sign(String content) {
		return Md5Util.getMD5Str(content);
	}

	/** 按 key 排序拼接的待签名参数串 */
	public static String paramsContent(HashMap<String, String> params) {
		return CommonUtil.paramsContent(params);
	}

	/** 公共参数 + 成对的接口参数，并签名 */
	private static HashMap<String, String> params(String... keyValues) {
		// Starts from the common parameters. An endpoint pair whose key is already in the map
		// replaces that value.
		HashMap<String, String> map = ApiHelper.getInstance().getCommonMap();
		// Reads pairs only while both halves exist, so a trailing key without a value is dropped.
		// With no arguments, only the common parameters are sent.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		// The signature covers every parameter gathered so far. sign and sign_type are added
		// afterwards, so they are not part of it.
		map.put("sign", sign(paramsContent(map)));
		map.put("sign_type", "RSA");
		return map;
	}

	private void get(String url, AsyncHttpResponseHandler handler, String... keyValues) {
		execute(url, params(keyValues), false, handler);
	}

	private void execute(final String url, Map<String, String> params, final boolean post,
			final AsyncHttpResponseHandler handler) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null or empty values are left out of the query. Order follows the HashMap's
				// iteration order.
				if (e.getValue() != null && e.getValue().length() > 0) {
					sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final String query = sb.toString();
		// For GET, the query joins the URL with "?", or with "&" if the URL already has one:
		// "h/a.jsp" gives "h/a.jsp?k=v" and "h/a.jsp?x=1" gives "h/a.jsp?x=1&k=v". A URL ending in
		// "?" gets the query directly. For POST the URL is unchanged.
		final String fullUrl = post ? url : url + (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + query;
		// Only the base URL is logged, not the parameters.
		LogUtil.e(TAG, (post ? "POST " : "GET ") + url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Declared outside the try so a failure can still pass on whatever body was read.
				String content = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// POST sends the same encoded query as a form body.
					if (post) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					int code = conn.getResponseCode();
					// For codes of 400 and up, the body is in the error stream, which may be null.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					content = in == null ? null : FileUtilNew.toString(in);
					conn.disconnect();
					// The body is read before this check, so an HTTP failure reaches onFailure
					// with the server's text. Any code from 300 up counts as failure, redirects
					// included.
					if (code >= 300) {
						throw new IOException("HTTP " + code);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, url + " failed: " + e);
					// A null handler makes the request fire-and-forget; any exception, timeouts
					// included, ends here.
					if (handler != null) {
						handler.sendFailureMessage(e, content);
					}
					return;
				}
				if (handler != null) {
					// Content may be null when the connection gave no stream.
					handler.sendSuccessMessage(content);
				}
			}
		});
	}

	/** 默认注册（游客），返回 PersonalInfoResp */
	public void initServer(AsyncHttpResponseHandler handler, Context context) {
		get(HttpRequestUrl.INIT_USER_URL, handler, "imei", CommonUtil.getImeiInfo(context),
				"mobiletype", CommonUtil.getPhoneTypeInfo());
	}

	public void loginAgain(AsyncHttpResponseHandler handler, Context context, String userId) {
		get(HttpRequestUrl.LOGIN_AGAIN_URL, handler, "userId", userId);
	}

	public void userLogout(AsyncHttpResponseHandler handler, Context context, String userId) {
		get(HttpRequestUrl.USER_LOGOUT_URL, handler, "userId", userId);
	}

	public void login(AsyncHttpResponseHandler handler, String mobilenumber, String password, Context context) {
		get(HttpRequestUrl.CONNECTLOGIN_URL, handler, "mobilenumber", mobilenumber, "password", password);
	}

	/** 手机号注册/绑定 */
	public void bindUserServer(AsyncHttpResponseHandler handler, Context context, String mobilenumber,
			String verificationcode, String password, String nickname) {
		get(HttpRequestUrl.BIND_USER_URL, handler, "mobilenumber", mobilenumber, "verificationcode",
				verificationcode, "password", password, "nickname", nickname);
	}

	public void getUserInfo(AsyncHttpResponseHandler handler, String userId) {
		get(HttpRequestUrl.GET_USER_URL, handler, "userId", userId);
	}

	/**
	 * Null or empty fields are left out of the query by execute.
	 */
	public void upDateUserInfo(AsyncHttpResponseHandler handler, String userId, String nickname,
			String mobilenumber, String verificationcode, String password) {
		get(HttpRequestUrl.UPDATE_USER_URL, handler, "userId", userId, "nickname", nickname, "mobilenumber",
				mobilenumber, "verificationcode", verificationcode, "password", password);
	}

	/** 短信验证码（需图形验证码） */
	public void getVerificationCode(AsyncHttpResponseHandler handler, String mobilenumber, String imageCode,
			String identifierStr) {
		get(HttpRequestUrl.VERIFICATIONCODE_URL, handler, "mobilenumber", mobilenumber, "imageCode", imageCode,
				"identifierStr", identifierStr);
	}

	/**
	 * Takes the same picture-code fields as getVerificationCode.
	 */
	public void forgotPassword(AsyncHttpResponseHandler handler, String mobilenumber, String imageCode,
			String identifierStr) {
		get(HttpRequestUrl.FORGOT_PASSWORD_URL, handler, "mobilenumber", mobilenumber, "imageCode", imageCode,
				"identifierStr", identifierStr);
	}

	/** 图形验证码，响应头 identifierStr 为其标识 */
	public void getRandomCode(ApiService api, RestCallback<Response> callback) {
		// Goes through the Retrofit ApiService rather than execute, with only the signed common
		// parameters.
		api.getPhoneCode(params(), callback);
	}

	public void checkUpdate(AsyncHttpResponseHandler handler, Context context, String type) {
		get(HttpRequestUrl.CHECKUPDATE_URL, handler, "type", type);
	}

	public void getBookInfo(AsyncHttpResponseHandler handler, Context context, String bookId) {
		get(HttpRequestUrl.BOOKINFO_URL, handler, "bookId", bookId);
	}

	/** 下载计费查询 */
	public void bookDownLoad(AsyncHttpResponseHandler handler, String mobilenumber, String bookId, String chapId,
			String type, String downloadtype) {
		get(HttpRequestUrl.BOOK_DOWNLOAD_URL, handler, "mobilenumber", mobilenumber, "bookId", bookId, "chapId",
				chapId, "type", type, "downloadtype", downloadtype);
	}

	/** 购买 */
	public void vippay(AsyncHttpResponseHandler handler, String mobilenumber, String bookId, String chapId,
			String autoBuy, String downloadtype) {
		get(HttpRequestUrl.BOOK_VIPPAY_URL, handler, "mobilenumber", mobilenumber, "bookId", bookId, "chapId",
				chapId, "autoBuy", autoBuy, "downloadtype", downloadtype, "cc", PocketreadingApplication.cc);
	}

	/** bookId 为逗号分隔的书籍id */
	public void checkChapterUpdate(AsyncHttpResponseHandler handler, String bookId, String mobilenumber) {
		get(HttpRequestUrl.BOOK_CHEACK_CHAPTER_URL, handler, "bookId", bookId, "mobilenumber", mobilenumber);
	}

	/** 云书架同步：type 0 查询，1 加入，2 删除；bookIds 逗号分隔 */
	public void synCloudBook(AsyncHttpResponseHandler handler, Context context, String bookIds, String type) {
		get(HttpRequestUrl.SYNCLOUDBOOK_URL, handler, "bookIds", bookIds, "type", type);
	}

	/**
	 * No endpoint fields: only the signed common parameters are sent, as in the other handler-only
	 * calls below.
	 */
	public void bookRecommend(AsyncHttpResponseHandler handler, Context context) {
		get(HttpRequestUrl.BOOKRECOMMEND_URL, handler);
	}

	public void getBookInfoHome(AsyncHttpResponseHandler handler, Context context, String bookId) {
		get(HttpRequestUrl.BOOKINFOHOME_URL, handler, "bookId", bookId);
	}

	public void getOtherBookInfo(AsyncHttpResponseHandler handler, Context context, String bookId) {
		get(HttpRequestUrl.OTHERBOOKLIST_URL, handler, "bookId", bookId);
	}

	public void getBookSpecialListHome(AsyncHttpResponseHandler handler, Context context) {
		get(HttpRequestUrl.BOOKSPECIALLISTHOME_URL, handler);
	}

	public void getEditorList(AsyncHttpResponseHandler handler, String userId) {
		get(HttpRequestUrl.EDITORLIST_URL, handler, "userId", userId);
	}

	public void getEditorRecommentList(AsyncHttpResponseHandler handler, String editorId) {
		get(HttpRequestUrl.REEDITORLIST_URL, handler, "editorId", editorId);
	}

	public void notifyCenter(AsyncHttpResponseHandler handler, Context context) {
		get(HttpRequestUrl.NOTIFICATIONCENTER_URL, handler);
	}

	public void notifyMessage(AsyncHttpResponseHandler handler, Context context) {
		get(HttpRequestUrl.MESSAGE_URL, handler);
	}

	public void myfeedback(AsyncHttpResponseHandler handler, String mobilenumber, String content,
			String versionnumber, String mobiletype, String imei) {
		get(HttpRequestUrl.MYFEEDBACK_URL, handler, "mobilenumber", mobilenumber, "content", content,
				"versionnumber", versionnumber, "mobiletype", mobiletype, "imei", imei);
	}

	public void myfeedbackanswer(AsyncHttpResponseHandler handler, String mobilenumber) {
		get(HttpRequestUrl.MYFEEDBACKANSWER_URL, handler, "mobilenumber", mobilenumber);
	}

	public void getPushMessage(AsyncHttpResponseHandler handler, String bookIds, Context context, String codeData) {
		get(HttpRequestUrl.PUSHMESSAGE_URL, handler, "bookIds", bookIds, "codeData", codeData);
	}

	/** 上报推送点击 */
	public void sendPushReport(AsyncHttpResponseHandler handler, Context context) {
		get(HttpRequestUrl.PUSHREPORT_URL, handler);
	}

	public void getPreferentialInfo(AsyncHttpResponseHandler handler, Context context) {
		get(HttpRequestUrl.DISCOUNT_URL, handler);
	}

	public void getSplashImg(AsyncHttpResponseHandler handler, Context context, String userId) {
		get(HttpRequestUrl.GET_SPLASHIMG_URL, handler, "userId", userId);
	}

	public void getLeftMenuData(AsyncHttpResponseHandler handler) {
		get(HttpRequestUrl.MENULEFT_URL, handler);
	}

	/** 搜索热词，返回文本 "个数;词1,词2,..." */
	public void searchBookKey(AsyncHttpResponseHandler handler) {
		get(HttpRequestUrl.SEARCH_BOOK_KEY_URL, handler);
	}

	/** 上传阅读日志（POST 表单字段 log） */
	public void sendReadLog(String log, AsyncHttpResponseHandler handler) {
		// Built and signed like a GET, but post is true, so the log goes in the request body, not
		// the URL.
		HashMap<String, String> map = params("log", log);
		execute(HttpRequestUrl.SEND_READ_LOG_URL, map, true, handler);
	}

	/** 是否限免：BaseType.data 为 "true" 表示限免 */
	public void checkBookIsPromotion(AsyncHttpResponseHandler handler, String userId, String bookId) {
		get(HttpRequestUrl.IS_PROMOTION, handler, "userId", userId, "bookId", bookId);
	}

	/** 是否可打赏：BaseType.data 为 "true" 表示可以 */
	public void checkBookIsReward(AsyncHttpResponseHandler handler, String userId, String bookId) {
		get(HttpRequestUrl.IS_REWARD, handler, "userId", userId, "bookId", bookId);
	}

	/** 签到状态（ExitAppNotification） */
	public void getExitAppNotiction(Context context, AsyncHttpResponseHandler handler, String userId) {
		get(HttpRequestUrl.CHECK_SING_STATUS_USER_URL, handler, "userId", userId);
	}

	/** HTTP DNS：返回服务器域名对应的 IP 文本 "ip[;ip...]"，不签名 */
	public void getIp(AsyncHttpResponseHandler handler) {
		// A plain map with no common parameters and no sign, so ApiHelper plays no part in this
		// request.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dn", "app.example");
		// "/d" is appended to HTTP_IP_HOST, and the query carries only dn.
		execute(HttpRequestUrl.HTTP_IP_HOST + "/d", map, false, handler);
	}
}
