// Stand-in for the obletec SDK's LogUtil: writes to the Android log.
package com.obletec.sdk.util;

import android.util.Log;

public class LogUtil {

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
