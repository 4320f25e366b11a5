/*
 * Builds a sorted list of FileInfo entries for one directory, for a file browser.
 */
package com.renroro.app.reader.fileBrower;

import android.app.Activity;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Returning null, not an empty list, lets callers tell an unreadable path from an empty directory.
 */
public class FileActivityHelper {

	/** 列出目录内容 (目录在前), 目录不可读时返回 null */
	public static ArrayList<FileInfo> getFiles(Activity activity, String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return null;
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		for (File f : files) {
			FileInfo info = new FileInfo();
			info.Name = f.getName();
			info.Path = f.getPath();
			info.IsDirectory = f.isDirectory();
			if (!info.IsDirectory) {
				// Size and FileSize are filled only for files. Directory entries keep the FileInfo
				// defaults.
				info.Size = f.length();
				info.FileSize = Formatter.formatFileSize(activity, info.Size);
			}
			list.add(info);
		}
		Collections.sort(list, new FileComparator());
		return list;
	}
}
