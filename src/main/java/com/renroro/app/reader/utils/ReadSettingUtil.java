/*
 * Applies reader settings to an Activity or page factory: orientation, font size and screen
 * brightness, the last through LightnessUtil.
 */
package com.renroro.app.reader.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ReadSettingUtil {

	public static void setScreenHorL(Activity ctx, boolean isVertical) {
		if (isVertical) {
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		}
	}

	public static void setFontSize(BookPageFactory pagefactory, int fontSize) {
		pagefactory.setFontSize(fontSize);
	}

	public static void setBrightNess(Activity ctx, int progress) {
		
		LogUtil.i("ReadSetting", "setBrightNess-------------------------------");
		// 手动设置亮度前先关闭自动亮度
		if (progress != -1) {
			boolean isAutoLight = LightnessUtil.isAutoBrightness(ctx);
			if (isAutoLight) {
				LightnessUtil.stopAutoBrightness(ctx);
			}
		}
		LightnessUtil.SetLightness(ctx, progress);
	}

}
