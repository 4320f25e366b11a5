/*
 * Converts dp to pixels and reports the screen size from the context's display metrics.
 */
package com.renroro.app.reader.utils;

import android.content.Context;

public class DisplayUtil {

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10 dp at
		// density 1.5 gives 15 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightPixels(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
