/*
 * Singleton helper that renders a view which was never attached or laid out into a bitmap-backed
 * drawable.
 */
package com.renroro.app.reader.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewTools {
	private static final ViewTools instance = new ViewTools();

	public static ViewTools getInstance() {
		return instance;
	}

	/** 把(未显示的)View画成Drawable */
	public Drawable view2Drawable(View view) {
		// UNSPECIFIED lets the view take its own natural size, since no parent constrains it;
		// measure and layout must both happen before draw.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Sizes are kept at least 1 because an empty view can measure to zero, and createBitmap
		// rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDrawable(view.getResources(), bitmap);
	}
}
