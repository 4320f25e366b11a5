/*
 * Reads and writes string values in one private SharedPreferences file shared by every caller.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "reader_preferences";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		// A missing key returns null.
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return sp(context).getString(key, defaultValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		sp(context).edit().putString(key, value).commit();
	}
}
