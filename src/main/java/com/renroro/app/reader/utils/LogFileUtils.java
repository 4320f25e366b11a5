/*
 * Appends read-chapter records to one log file, and lets the uploader read the whole log and then
 * delete it. Each record ends with '#' and is written in UTF-8, so reading returns them joined and
 * splitting on '#' recovers each one.
 */
package com.renroro.app.reader.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 阅读章节日志：每条 "userId_bookId_chapterIndex_时间毫秒#" 追加到文件，由LogService上传后删除
 */
public class LogFileUtils {
	private static final String READ_CHAP_LOG = StorageUtils.FILE_ROOT + "readchap.log";

	public static void saveReadChapLog(Context context, String bookId, String chapterIndex, String userId) {
		try {
			StorageUtils.mkdir(StorageUtils.FILE_ROOT);
			// Append mode keeps earlier records that have not been sent yet.
			FileOutputStream out = new FileOutputStream(READ_CHAP_LOG, true);
			out.write((userId + "_" + bookId + "_" + chapterIndex + "_" + System.currentTimeMillis() + "#")
					.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			LogUtil.e("LogFileUtils", "saveReadChapLog: " + e);
		}
	}

	/** 没有日志时返回"" */
	public static String readReadChapLog() {
		File file = new File(READ_CHAP_LOG);
		if (!file.exists()) {
			return "";
		}
		try {
			// file2String itself returns null on a read error, so this method can return null as
			// well as an empty string.
			return StorageUtils.file2String(new FileInputStream(file), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public static void delReadChapLogFile() {
		// The result of delete is ignored.
		new File(READ_CHAP_LOG).delete();
	}
}
