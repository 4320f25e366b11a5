/*
 * Lazily builds one shared Volley request queue and one image loader on top of it, both kept in
 * static fields for the life of the process. Requests enter through addRequest with an optional
 * tag, so a screen can later drop its pending ones with cancelAll. Images are fetched by loadImage
 * and handed to listeners made by listener(), which set the bitmap as an ImageView's content or a
 * view's background, optionally rounding the corners first. Decoded bitmaps live in one in-memory
 * LRU cache shared by every caller.
 */
package com.renroro.app.reader.net;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.utils.ImageLoaderLocal;

/**
 * Volley 请求队列与图片加载（首次使用时以 Application 的 Context 创建）。
 */
public class RequestManager {

	/**
	 * Created on first use from the application context, so it does not hold on to any activity.
	 */
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	/**
	 * Synchronized so that two threads asking at once still end up sharing a single queue.
	 */
	private static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(PocketreadingApplication.getContext());
		}
		return mRequestQueue;
	}

	private static synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// The cache budget is one eighth of the maximum heap in bytes, e.g. a 64 MB heap gives
			// 8 MB; sizeOf below also counts bytes, so the two units match.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
					(int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Row bytes times height is the pixel buffer size, e.g. 100 px wide ARGB_8888
					// (400 row bytes) by 150 rows counts 60000 bytes.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
			// The loader uses the shared queue, so image requests travel through the same queue as
			// data requests.
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	public static void cancelAll(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	/** 没有地址（如热搜书没有封面）时不加载，返回 null */
	public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
		// A null or empty url never reaches the loader, so callers must accept a null container
		// and keep whatever placeholder the view already shows.
		return url == null || url.length() == 0 ? null : getImageLoader().get(url, listener);
	}

	/** 图片设为 ImageView 的内容 */
	public static ImageLoader.ImageListener getImageListener(ImageView view, Drawable defaultImage,
			Drawable errorImage) {
		return listener(view, defaultImage, errorImage, false, 0);
	}

	/** 图片设为 View 的背景 */
	public static ImageLoader.ImageListener getImageListener1(View view, Drawable defaultImage, Drawable errorImage) {
		return listener(view, defaultImage, errorImage, true, 0);
	}

	/** 图片切成 pixels 像素的圆角后设为 ImageView 的内容 */
	public static ImageLoader.ImageListener getImageListenerCorner(ImageView view, Drawable defaultImage,
			Drawable errorImage, int pixels) {
		return listener(view, defaultImage, errorImage, false, pixels);
	}

	/**
	 * A cornerPixels of 0 or less skips rounding; background picks setBackgroundDrawable, and when
	 * it is false the view must be an ImageView or show throws ClassCastException.
	 */
	private static ImageLoader.ImageListener listener(final View view, final Drawable defaultImage,
			final Drawable errorImage, final boolean background, final int cornerPixels) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				// Volley first answers with a null bitmap when the image is not cached yet, so the
				// default drawable stands in until a second call brings the real bitmap.
				if (bitmap == null) {
					show(defaultImage);
				} else {
					Drawable d = new BitmapDrawable(view.getResources(), bitmap);
					show(cornerPixels > 0 ? ImageLoaderLocal.toRoundCorner(d, cornerPixels) : d);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				show(errorImage);
			}

			// A null drawable leaves the view unchanged, which is how callers passing null
			// defaults keep a placeholder they set themselves.
			private void show(Drawable d) {
				if (d == null) {
					return;
				}
				if (background) {
					view.setBackgroundDrawable(d);
				} else {
					((ImageView) view).setImageDrawable(d);
				}
			}
		};
	}
}
