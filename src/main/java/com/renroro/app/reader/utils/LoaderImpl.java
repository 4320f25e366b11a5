/*
 * Names image cache files by the md5 of their URL, through Md5Util.
 */
package com.renroro.app.reader.utils;

/**
 * 图片缓存文件名
 */
public class LoaderImpl {
	public static String getMD5Str(String url) {
		return Md5Util.getMD5Str(url);
	}
}
