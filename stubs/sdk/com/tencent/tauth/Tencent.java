// Stand-in for the QQ SDK's Tencent (share to QQ and Qzone). No QQ app is here, so every share fails
// at once through the caller's listener; no result activity is ever started.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		fail(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		fail(listener);
	}

	/** Nothing was started here, so no activity result is the SDK's own. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private static void fail(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(-6, "QQ is not installed", null));
		}
	}
}
