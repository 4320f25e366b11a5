/*
 * Parses a raw payment result string of the form key={value};key={value} and keeps only the
 * resultStatus and result values. Both getters return null when the input was empty or the key was
 * absent.
 */
package com.renroro.app.reader.alipay;

import android.text.TextUtils;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		// Splitting on "};" leaves the closing brace on the last part only, which the endsWith
		// check strips. Example: "resultStatus={x};memo={};result={y}" gives "resultStatus={x",
		// "memo={" and "result={y}", so result becomes "y". Parts without "={" are skipped, and
		// keys other than these two are ignored.
		for (String part : rawResult.split("\\};")) {
			int i = part.indexOf("={");
			if (i < 0) {
				continue;
			}
			String value = part.substring(i + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			String key = part.substring(0, i);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
