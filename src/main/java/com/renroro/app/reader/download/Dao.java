/*
 * Lazily created singleton over a private SharedPreferences file named "download_infos", keyed by
 * URL. It holds the application context so no activity is retained.
 */
package com.renroro.app.reader.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载信息存储（以 url 为键）
 */
public class Dao {
	private static Dao dao;
	private final SharedPreferences sp;

	private Dao(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("download_infos", Context.MODE_PRIVATE);
	}

	public static synchronized Dao getInstance(Context context) {
		if (dao == null) {
			dao = new Dao(context);
		}
		return dao;
	}

	/** 是否有该url的下载信息 */
	public boolean isHasInfors(String url) {
		return sp.contains(url);
	}

	public void delete(String url) {
		// commit writes synchronously, so the removal is on disk before delete returns.
		sp.edit().remove(url).commit();
	}
}
