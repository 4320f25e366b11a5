/*
 * Encodes a bitmap as PNG bytes, optionally recycling it once the bytes are taken.
 */
package com.renroro.app.reader.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeichatUtil {

	/** 微信缩略图：PNG字节，needRecycle时回收bitmap */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling waits until after compress, which still needs the pixels.
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}
}
