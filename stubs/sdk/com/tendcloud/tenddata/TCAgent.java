// Stand-in for TalkingData's TCAgent (analytics). Nothing is sent; events are only logged when LOG_ON.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
	public static boolean LOG_ON = false;

	public static void init(Context context, String appId, String channel) {
		log("init " + appId + " " + channel);
	}

	/**
	 * Empty here: no crash handler is installed, whereas TalkingData's reports uncaught exceptions
	 * when this is true.
	 */
	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onEvent(Context context, String eventId) {
		log("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label, Map<String, ?> values) {
		log("event " + eventId + " " + label + " " + values);
	}

	public static void onResume(android.app.Activity activity) {
		log("resume " + activity.getClass().getSimpleName());
	}

	public static void onPause(android.app.Activity activity) {
		log("pause " + activity.getClass().getSimpleName());
	}

	private static void log(String text) {
		if (LOG_ON) {
			Log.d("TCAgent", text);
		}
	}
}
