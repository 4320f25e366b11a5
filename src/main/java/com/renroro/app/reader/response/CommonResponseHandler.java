/*
 * Routes HTTP results from AsyncHttpResponseHandler to two protected hooks, reqSuccessResult and
 * reqFailureResult, which are empty here, so a subclass overrides them to act on the body. Two
 * static helpers turn JSON into a Resp or RespBookInfo subtype using one shared Gson. Both helpers
 * log the raw text first and return null if parsing or the cast fails.
 */
package com.renroro.app.reader.response;

import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.renroro.app.reader.http.AsyncHttpResponseHandler;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.response.beans.RespBookInfo;
import com.renroro.app.reader.utils.LogUtil;

public class CommonResponseHandler extends AsyncHttpResponseHandler {
	
	private static final String TAG = "CommonResponseHandler";
	
	
	/**
	 * A single Gson instance is shared by every handler and by both parsers.
	 */
	static Gson gson = new Gson();
	private ProgressDialog progressDialog;
	Context mContext;

	public CommonResponseHandler(Context mContext){
		this.mContext = mContext;
	}
	
	
	/**
	 * json解析，解析失败时返回 null
	 * */
	public static <T> Resp parserGson(String mResult, Class<T> mResp) {
		// Logs the full raw response under tag "reader" at error level before any parsing.
		LogUtil.e("reader", "mResult :" + mResult);
		Resp mRespResult = null;
		try {
			// The fromJson result is cast to Resp, so mResp must name a Resp subclass; a JSON
			// error or a failed cast is caught and leaves the result null.
			mRespResult = (Resp) gson.fromJson(mResult, mResp);
		} catch (Exception e) {

		}
		return mRespResult;
		
	}
	
	/**
	 * json解析，解析失败时返回 null
	 * */
	public static <T> RespBookInfo parserRespBookInfoGson(String mResult, Class<T> mResp) {
		LogUtil.e("reader", "mResult :" + mResult);
		RespBookInfo mRespResult = null;
		try {
			// Works like parserGson but casts to RespBookInfo, so mResp must be that type or one
			// of its subclasses.
			mRespResult = (RespBookInfo) gson.fromJson(mResult, mResp);
		} catch (Exception e) {

		}
		return mRespResult;
		
	}
	
	
	@Override
	public void onSuccess(String content) {
		// Passes the raw body unparsed; a subclass hook decides whether to call a parser.
		reqSuccessResult(content);
	}
	
	/**
	 * Failures go to reqFailureResult, which does nothing unless a subclass overrides it.
	 */
	@Override  
    public void onFailure(Throwable error, String content) {  
		// Only the body string is forwarded; the Throwable is dropped, so a hook cannot see the
		// cause.
		reqFailureResult(content);
    }

	/**
	 * Empty hook that the success path calls with the raw response text.
	 */
	protected void reqSuccessResult(String result){

	}

	protected void reqFailureResult(String result){
		
	}
	
}
