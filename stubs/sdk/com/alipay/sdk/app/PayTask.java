// Stand-in for Alipay's PayTask. No Alipay client is here: every payment answers "user cancelled"
// (6001), unless a test has set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";
	private static String sNextResult;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			// orderInfo is ignored, and a set answer serves only the next call before cancelled
			// returns.
			String result = sNextResult != null ? sNextResult : CANCELLED;
			sNextResult = null;
			return result;
		}
	}

	/** For tests only: the answer of the next pay() call, e.g. "resultStatus={9000};memo={};result={...}". */
	static void setNextResultForTest(String result) {
		synchronized (PayTask.class) {
			sNextResult = result;
		}
	}
}
