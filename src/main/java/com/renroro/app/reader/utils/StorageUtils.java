/*
 * Central place for the app's external-storage folders, a few small SharedPreferences stores, and
 * file helpers. The helpers delete folder trees, copy assets, unpack bundled books and read
 * streams. The paths are built once at class load from the external storage folder. Other classes
 * join file names to them by plain concatenation.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.renroro.app.reader.v2.util.FileUtilsV2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD卡目录、登录信息及资源拷贝。每个目录常量都以"/"结尾。
 */
public class StorageUtils {
	/**
	 * Read at class load, whether or not storage is mounted; hasSdcard reports the mount state.
	 */
	private static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String FILE_OLD_ROOT = SDCARD + "/pocket_read/";
	public static final String FILE_ROOT = SDCARD + "/renroro_reader/";
	public static final String BOOKSHELF_FILE_ROOT = FILE_ROOT + "bookshelf/";
	public static final String ONLINE_FILE_ROOT = FILE_ROOT + "online/";
	public static final String LOCAL_ROOT = FILE_ROOT + "local/";
	public static final String LOCAL_FILE_ROOT = LOCAL_ROOT + "books/";
	public static final String IMG_FILE_ROOT = FILE_ROOT + "image/";
	public static final String FONT_ROOT = FILE_ROOT + "font/";
	public static final String LOG_ROOT = FILE_ROOT + "log/";
	public static final String APK_DOWNLOAD_ROOT = FILE_ROOT + "apk/";

	/**
	 * Each group of values lives in its own named private preferences file.
	 */
	private static SharedPreferences sp(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 登录信息，没有时返回null */
	public static String getUserLoginInfo(Context context, String key) {
		return sp(context, "user_login_info").getString(key, null);
	}

	public static void setUserLoginInfo(Context context, String key, String value) {
		// commit writes synchronously before returning.
		sp(context, "user_login_info").edit().putString(key, value).commit();
	}

	public static boolean getHasMsgInfo(Context context, String key) {
		return sp(context, "has_msg_info").getBoolean(key, false);
	}

	public static void setHasMsgInfo(Context context, String key, boolean value) {
		sp(context, "has_msg_info").edit().putBoolean(key, value).commit();
	}

	public static String getSpl_imgInfo(Context context, String key) {
		return sp(context, "spl_img_info").getString(key, null);
	}

	public static void setSpl_imgInfo(Context context, String key, String value) {
		sp(context, "spl_img_info").edit().putString(key, value).commit();
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void mkdir() throws IOException {
		mkdir(FILE_ROOT);
	}

	public static void mkdir(String path) throws IOException {
		File dir = new File(path);
		// An existing folder passes, and only a failed create throws, so the method can be called
		// before every write.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("mkdir failed: " + path);
		}
	}

	/** 删除文件或整个目录 */
	public static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children are deleted
		// first because a folder must be empty before it can be deleted. Failures are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void deleteFile(File file) {
		delete(file);
	}

	/** 把assets/assetDir下的文件拷贝到destDir */
	public static void copyAssets(Context context, String assetDir, String destDir) {
		try {
			// list returns only direct entries. Opening a subfolder name throws, which ends the
			// copy through the catch.
			String[] names = context.getAssets().list(assetDir);
			mkdir(destDir);
			for (String name : names) {
				FileUtilsV2.writeFile(new File(destDir, name).getPath(), context.getAssets().open(assetDir + "/" + name), false);
			}
		} catch (IOException e) {
			LogUtil.e("StorageUtils", "copyAssets " + assetDir + ": " + e);
		}
	}

	/**
	 * 内置书籍：bookFilePath(zip)解压到 ONLINE_FILE_ROOT/bookId/，得到 bookinfoall.txt 和章节文件 n.kz
	 */
	public static void creatBookCatalogue(String bookId, String bookFilePath) {
		try {
			// The zip is deleted only after a successful unpack. On failure it is kept and the
			// error is logged.
			CompressUtil.upzipFile(bookFilePath, ONLINE_FILE_ROOT + bookId);
			delete(new File(bookFilePath));
		} catch (IOException e) {
			LogUtil.e("StorageUtils", "creatBookCatalogue " + bookId + ": " + e);
		}
	}

	/**
	 * Closes the stream on success. Returns null for a null stream or for any read error.
	 */
	public static String file2String(InputStream in, String charset) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException, so it also gives null.
			return out.toString(charset);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getFileNameFromUrl(String url) {
		// Takes the last path segment without its query, so "/f/a.ttf?v=2" gives "a.ttf". A string
		// with no '/' is kept whole.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		return q >= 0 ? name.substring(0, q) : name;
	}
}
