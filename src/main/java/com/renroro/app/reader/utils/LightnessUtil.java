/*
 * Reads and writes the system brightness mode and level through Settings.System, and applies a
 * level to the current window immediately. Writing needs the permission to change system settings.
 * The reads fall back to manual mode and to 255.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度(0-255)及系统自动亮度
 */
public class LightnessUtil {

	public static boolean isAutoBrightness(Activity activity) {
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	public static void startAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public static void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	public static int GetLightness(Activity activity) {
		return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** 设置系统亮度并作用于当前窗口 */
	public static void SetLightness(Activity activity, int lightness) {
		// The system value persists after the activity closes, unlike the window attribute set
		// below.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, lightness);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Window brightness runs from 0 to 1. The level is floored at 1, so a level of 0 gives a
		// small positive value rather than 0; a level of 128 gives about 0.502.
		lp.screenBrightness = Math.max(1, lightness) / 255f;
		activity.getWindow().setAttributes(lp);
	}
}
