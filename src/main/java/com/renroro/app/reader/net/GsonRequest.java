/*
 * Issues a Volley GET for a URL, turns the response body into an object of the given class with
 * Gson and hands it to the success listener. Volley calls parseNetworkResponse on a worker thread
 * and then deliverResponse with its result; any exception while parsing becomes a ParseError for
 * the error listener instead. Before parsing, URLs that start with one of several fixed prefixes
 * have their body replaced by a bundled asset file, so those calls return local JSON whatever the
 * server sent. The retry policy is chosen once, in the constructor, from the URL.
 */
package com.renroro.app.reader.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		// Payment URLs containing vippay.jsp get a 10 s timeout and zero retries, so Volley never
		// resends a payment call that timed out.
		if (url != null && url.contains("vippay.jsp")) {// 支付接口
			LogUtil.e("GsonRequest", "contains vippay.jsp ");
			setRetryPolicy(new DefaultRetryPolicy(10*1000, 0, 1f));
		} else {
			LogUtil.e("GsonRequest", "contains not vippay.jsp ");
			// One retry with backoff multiplier 1: Volley adds the current timeout times the
			// multiplier, so the first try waits 10 s and the retry 20 s.
			setRetryPolicy(new DefaultRetryPolicy(10*1000, 1, 1f));
		}
		// Kept in its own field because parseNetworkResponse matches it against the asset
		// prefixes.
		this.url = url;
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}
	String url;
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		super.getParams().put("a", "b");
		return super.getParams();
	}
	@Override
	protected String getParamsEncoding() {
		super.getParamsEncoding();
		return super.getParamsEncoding();
	}
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null headers map falls back to Volley's default headers rather than being returned.
		return headers != null ? headers : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		// Receives the object built in parseNetworkResponse, on the thread Volley delivers on,
		// normally the main thread.
		listener.onResponse(response);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Always decoded as UTF-8, ignoring any charset in the response headers; Gson parses
			// this string unless a prefix below replaces it.
			String json = new String(response.data, "UTF-8");
			InputStream stream = null;
			// Only the first matching prefix applies; on a match the server body is dropped and
			// the named asset's text is parsed instead. If opening the asset throws, the trace is
			// printed and stream is still null when passed to file2String.
			if (url.startsWith("http://www.baidu.com?book/getDefFollowersColumnData.jsp")) {//栏目数据
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("DefFollowersColumnData.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://www.baidu.com?book/getChildColumnData.jsp")) {//获取频道子列表
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("ChildColumnData.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://www.baidu.com?book/getNumbers.jsp")) {
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("NumData.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://www.baidu.com?book/comitNum.jsp")) {//打赏
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("rewardsRes.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://www.baidu.com/?book/sendcomment")) {//自动购买列表
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("autobuybooklist.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://www.baidu.com/?book/cancel.jsp")) {//取消自动购买
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("cancelAutoBuy.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://www.baidu.com/?book/isFree.jsp")) {//判断一本书是否处于优惠状态
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("bookIsPromotion.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://baike.baidu.com/link?url=UKRj5Y3yJhikRJ-alX3drg82RXTJAo_6vSD-TzvcdiBIGsSaDu_RtscjDdwKo0LN")) {//支付参数生成
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("pay_test.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			} else if (url.startsWith("http://tool.oschina.net/?userI")) {
				try {
					stream = PocketreadingApplication.getContext().getAssets().open("recommend_book.txt");
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				json = StorageUtils.file2String(stream, "utf-8");
			}
			
			// Logs the URL with the final JSON, asset text included, through LogUtil.e.
			LogUtil.e("GsonRequest", "url:" + url + "----------json:" + json);
			// Cache metadata comes from the real network response's headers even when the parsed
			// body came from an asset.
			return Response.success(gson.fromJson(json, clazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both catches end the same way: the cause, including Gson syntax errors and runtime
			// errors from the asset branches, reaches the error listener wrapped in a ParseError.
			return Response.error(new ParseError(e));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
