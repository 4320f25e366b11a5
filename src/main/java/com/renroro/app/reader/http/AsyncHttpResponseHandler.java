/*
 * Carries request results from the worker thread to the callbacks, posting them through a Handler
 * when one exists.
 */
package com.renroro.app.reader.http;

import android.os.Handler;
import android.os.Looper;

/**
 * RequestHttpClient 的回调基类。结果在创建本对象的线程的 Looper 上回调；
 * 该线程没有 Looper 时，直接在请求线程上回调。
 */
public class AsyncHttpResponseHandler {

	private final Handler mHandler;

	public AsyncHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		mHandler = looper != null ? new Handler(looper) : null;
	}

	/**
	 * Both callbacks do nothing by default; subclasses override the ones they need.
	 */
	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	void sendSuccessMessage(final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				onSuccess(content);
			}
		});
	}

	void sendFailureMessage(final Throwable error, final String content) {
		post(new Runnable() {
			@Override
			public void run() {
				onFailure(error, content);
			}
		});
	}

	private void post(Runnable r) {
		if (mHandler != null) {
			mHandler.post(r);
		} else {
			// With no Handler, the callback runs inline on the request's worker thread, so it must
			// not touch views.
			r.run();
		}
	}
}
