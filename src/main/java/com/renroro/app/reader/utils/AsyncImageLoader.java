/*
 * Loads images off the main thread and answers on the main thread, first from a process-wide
 * soft-reference memory cache, then from a cache file named by the MD5 of the URL, and only then
 * from the network. Each miss starts a new thread that downloads into the file, decodes it, and
 * deletes the file again unless cache2File is set. The setters change this instance only; the
 * memory cache is static and shared by all instances.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.renroro.app.reader.v2.util.FileUtilsV2;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步下载图片，可缓存到内存和文件(cachedDir/LoaderImpl.getMD5Str(url))，在主线程回调
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the runtime reclaim bitmaps under memory pressure, so a hit still needs
	 * its get() checked for null.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bound to the main looper, so callbacks can touch views whichever thread calls downloadImage.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean cache2File;
	/**
	 * Defaults to the app cache directory; setCachedDir may point it elsewhere before a download.
	 */
	private String cachedDir;

	public AsyncImageLoader(Context context) {
		cachedDir = context.getCacheDir().getAbsolutePath();
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	public void downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
		SoftReference<Bitmap> ref;
		synchronized (memoryCache) {
			ref = memoryCache.get(url);
		}
		// The callback runs synchronously on the caller's thread for a memory hit, but later on
		// the main thread for a miss.
		if (cache2Memory && ref != null && ref.get() != null) {
			callback.onImageLoaded(ref.get(), url);
			return;
		}
		// A new thread per miss; two calls for the same URL both download and both write the same
		// file.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				// A failed load returns null and is not cached, so the next call tries again.
				if (cache2Memory && bitmap != null) {
					synchronized (memoryCache) {
						memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The callback receives null on failure, so callers must handle a null
						// bitmap.
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		}.start();
	}

	private Bitmap load(String url) {
		// The same URL always maps to the same file name, so an existing file is decoded without
		// any network access.
		File file = new File(cachedDir, LoaderImpl.getMD5Str(url));
		try {
			if (!file.exists()) {
				FileUtilsV2.writeFile(file.getPath(), new URL(url).openStream(), false);
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			// Without cache2File the file exists only during decoding; with it, later loads reuse
			// it.
			if (!cache2File) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			LogUtil.e("AsyncImageLoader", url + ": " + e);
			// Deletes any partly written file so a failed download does not leave a broken cache
			// entry to be decoded next time.
			file.delete();
			return null;
		}
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}
