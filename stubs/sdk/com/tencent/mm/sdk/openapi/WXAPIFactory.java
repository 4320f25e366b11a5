// Stand-in for the WeChat SDK's WXAPIFactory. Here no WeChat app is installed: the API level is 0,
// registering and sending fail, so no share or payment is ever reported done.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored; the real SDK verifies WeChat's signature when true.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}
		};
	}
}
