// Stand-in for Crashlytics (crash reports). Keys and the user id are accepted and not sent anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	public static void setString(String key, String value) {
	}

	public static void setUserIdentifier(String identifier) {
	}
}
