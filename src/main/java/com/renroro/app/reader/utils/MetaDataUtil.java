/*
 * Singleton that reads the application's manifest meta-data through PackageManager.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中application的meta-data
 */
public class MetaDataUtil {
	private static final MetaDataUtil instance = new MetaDataUtil();

	public static MetaDataUtil getInstance() {
		return instance;
	}

	/** meta-data "QQ_APPID" */
	public String getQQAppID(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A numeric value comes back as an Integer, and String.valueOf turns it into text. A
			// missing bundle or key returns null.
			if (info.metaData != null && info.metaData.get("QQ_APPID") != null) {
				return String.valueOf(info.metaData.get("QQ_APPID"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the app's own package is only logged, and null is returned as well.
			LogUtil.e("MetaDataUtil", e.toString());
		}
		return null;
	}
}
