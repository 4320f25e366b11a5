/*
 * Singleton that wraps a bitmap in a BitmapDrawable.
 */
package com.renroro.app.reader.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class FormatTools {
	private static final FormatTools instance = new FormatTools();

	public static FormatTools getInstance() {
		return instance;
	}

	/**
	 * This constructor takes no Resources, so the drawable's target density is not set from them.
	 */
	@SuppressWarnings("deprecation")
	public Drawable bitmap2Drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
