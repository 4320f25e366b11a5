/*
 * Logs at error, info and debug level only while bLog is true. bLog starts from the build's
 * LOG_SWITCH and is public and not final, so it can be changed at run time.
 */
package com.renroro.app.reader.utils;

import android.util.Log;

import com.renroro.app.book.BuildConfig;

public class LogUtil {
	public static boolean bLog = BuildConfig.LOG_SWITCH;

	public static void e(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		if (bLog) Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (bLog) Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (bLog) Log.d(tag, String.valueOf(msg));
	}
}
