/*
 * Text helpers: a blank test, a cleaner that turns HTML-style book descriptions into plain text,
 * and a relative-time formatter. Both friendly_time variants go through friendly. friendly parses
 * the input with toDate, which tries epoch milliseconds first and then a date-time string, and it
 * returns the raw input when neither parse works.
 */
package com.renroro.app.reader.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, so "   " gives true.
		return str == null || str.trim().length() == 0;
	}

	/** 整理书籍简介：<br>换行，去掉其余标签和&nbsp; */
	public static String changeDes(String des) {
		if (des == null) {
			return "";
		}
		// Line breaks must be converted before all tags are stripped, or they would be lost; the
		// case-insensitive pattern accepts <br>, <BR/> and <br />.
		return des.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").trim();
	}

	/** 毫秒数或 yyyy-MM-dd HH:mm:ss，转成"刚刚/n分钟前/n小时前/n天前"，更早的显示日期 */
	public static String friendly_time(String time) {
		return friendly(time, "yyyy-MM-dd");
	}

	/** 同friendly_time，更早的显示 MM-dd HH:mm */
	public static String friendly_time1(String time) {
		return friendly(time, "MM-dd HH:mm");
	}

	private static String friendly(String time, String pattern) {
		Date date = toDate(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		// Counts whole minutes; a time 150 minutes ago gives 150 and the text "2小时前". A future
		// time gives zero or a negative count and shows as 刚刚.
		long diff = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (diff < 1) {
			return "刚刚";
		} else if (diff < 60) {
			return diff + "分钟前";
		} else if (diff < 24 * 60) {
			return diff / 60 + "小时前";
		} else if (diff < 10 * 24 * 60) {
			return diff / (24 * 60) + "天前";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date toDate(String time) {
		if (isEmpty(time)) {
			return null;
		}
		try {
			// A numeric string is taken as epoch milliseconds; any other text falls back to the
			// date-time pattern, and a parse failure gives null.
			return new Date(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
			} catch (Exception e1) {
				return null;
			}
		}
	}
}
