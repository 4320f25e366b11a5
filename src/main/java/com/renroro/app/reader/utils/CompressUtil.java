/*
 * Unpacks chapter zip archives and renames chapter files from their original names to chapter
 * numbers. upzipFile streams each entry to disk under the target folder. renameChapters parses a
 * '#'-separated list of name_index pairs and renames the matching .kz files.
 */
package com.renroro.app.reader.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 章节包(zip)解压及章节文件改名
 */
public class CompressUtil {

	/** 把zip包解压到targetDir */
	public static void upzipFile(String zipPath, String targetDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(targetDir, entry.getName());
				// An entry whose resolved path falls outside targetDir (for example a name
				// containing ../) is skipped. The trailing separator keeps a sibling folder such
				// as target2 from passing the prefix test.
				String canonicalDir = new File(targetDir).getCanonicalPath() + File.separator;
				if (!file.getCanonicalPath().startsWith(canonicalDir)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created here because a file entry may come before, or
				// without, its folder entry.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				// Reading from the zip stream stops at the end of the current entry, not the end
				// of the archive.
				while ((len = zis.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
			}
		} finally {
			zis.close();
		}
	}

	/**
	 * downloadInfo 为 "文件名_章节序号#文件名_章节序号#..."，把书籍目录下的 文件名.kz 改名为 章节序号.kz
	 */
	public static void changeFileName2Index(String bookId, String downloadInfo) {
		// Chapters are renamed in place inside the book's online folder.
		String dir = StorageUtils.ONLINE_FILE_ROOT + bookId + "/";
		renameChapters(dir, dir, downloadInfo);
	}

	/**
	 * fromDir and toDir must end with a separator, because names are joined by plain
	 * concatenation.
	 */
	protected static void renameChapters(String fromDir, String toDir, String downloadInfo) {
		for (String info : downloadInfo.split("#")) {
			// Blank items and items without '_' are skipped. For the item "a_3", a.kz becomes
			// 3.kz, and a missing source file is ignored.
			if (TextUtils.isEmpty(info.trim()) || info.indexOf('_') < 0) {
				continue;
			}
			String[] parts = info.trim().split("_");
			File origin = new File(fromDir + parts[0] + ".kz");
			if (origin.exists()) {
				origin.renameTo(new File(toDir + parts[1] + ".kz"));
			}
		}
	}
}
