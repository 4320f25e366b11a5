/*
 * Builds a form-encoded body with contentId and chapterId, each URL-encoded as UTF-8.
 */
package com.renroro.app.reader.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 订购页面的POST参数
 */
public class OrderManager {

	public static String getPostData(String contentId, String chapterId) throws UnsupportedEncodingException {
		// String.valueOf turns a null id into the text "null" instead of throwing.
		return "contentId=" + URLEncoder.encode(String.valueOf(contentId), "UTF-8") + "&chapterId="
				+ URLEncoder.encode(String.valueOf(chapterId), "UTF-8");
	}
}
