/*
 * Decodes a drawable resource into a full-size bitmap. A resource that is not a bitmap image gives
 * null.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ResourceUtils {

	public static Bitmap drawableToBitmap(int resId, Context context) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
