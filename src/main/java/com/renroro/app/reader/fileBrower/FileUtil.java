/*
 * Scans storage recursively for files accepted by MyFilenameFilter and groups them in a static map
 * keyed by containing directory. Progress goes to a Handler as what 0, with arg1 giving the kind
 * and arg2 the running count. The counters and the DaoColumn are instance state, so they keep
 * counting across recursive calls and across repeated calls on the same FileUtil.
 */
package com.renroro.app.reader.fileBrower;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.ui.FileBrowserActivity;
import com.renroro.app.reader.utils.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地书籍扫描: 按目录收集 txt/epub 文件
 */
public class FileUtil {

	/** 目录路径 -> 该目录下找到的书 */
	public static Map<String, ArrayList<FileInfo>> mmFileInfoMap = new HashMap<String, ArrayList<FileInfo>>();

	private final MyFilenameFilter mFilter = new MyFilenameFilter();
	private DaoColumn mDaoColumn;
	private int scanCount, txtCount, epubCount;

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getMIMEType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				fileName.substring(dot + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}

	/**
	 * 递归扫描 dir, 通过 h 报告进度 (arg1: 0 已扫描数, 1 txt 数, 2 epub 数),
	 * FileBrowserActivity.isFinishSearch 为 true 时停止
	 */
	public void ToSearchFiles(File dir, Handler h, Context c) {
		// listFiles returns null for unreadable paths, so such directories are skipped quietly.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		if (mDaoColumn == null)
			mDaoColumn = new DaoColumn(c, ReaderRecord.class);
		for (File f : files) {
			if (FileBrowserActivity.isFinishSearch)
				return;
			if (f.isDirectory()) {
				// Depth-first: subdirectories are fully scanned before the next entry of this
				// directory, and the stop flag is checked at every entry.
				ToSearchFiles(f, h, c);
				continue;
			}
			h.sendMessage(h.obtainMessage(0, 0, ++scanCount));
			if (!mFilter.accept(dir, f.getName()))
				continue;
			FileInfo info = new FileInfo();
			info.Name = f.getName();
			info.Path = dir.getPath();
			info.Path_Name = f.getPath();
			// Example: "A.b.EPUB" gives "epub". Only the text after the last dot is used.
			info.Type = info.Name.substring(info.Name.lastIndexOf('.') + 1).toLowerCase();
			info.Size = f.length();
			info.FileSize = Formatter.formatFileSize(c, info.Size);
			// A file counts as imported when a ReaderRecord exists under the MD5 of its full path,
			// so the same key must be used when importing.
			info.IsImport = mDaoColumn.queryReaderRecord(Md5Util.getMD5Str(info.Path_Name)) != null;
			ArrayList<FileInfo> list = mmFileInfoMap.get(info.Path);
			if (list == null) {
				list = new ArrayList<FileInfo>();
				mmFileInfoMap.put(info.Path, list);
			}
			list.add(info);
			// Every accepted file that is not "txt" increments the epub count.
			if ("txt".equals(info.Type))
				h.sendMessage(h.obtainMessage(0, 1, ++txtCount));
			else
				h.sendMessage(h.obtainMessage(0, 2, ++epubCount));
		}
	}
}
