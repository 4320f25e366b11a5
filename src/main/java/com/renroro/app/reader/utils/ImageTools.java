/*
 * Scales a bitmap to an exact size with filtering, ignoring aspect ratio.
 */
package com.renroro.app.reader.utils;

import android.graphics.Bitmap;

public class ImageTools {

	/** 缩放到 width x height */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
