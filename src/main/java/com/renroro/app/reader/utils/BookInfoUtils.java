/*
 * Keeps per-book catalogue files under StorageUtils.ONLINE_FILE_ROOT. saveChapterList2Txt writes
 * the catalogue string to bookinfo.txt. getFilePath builds the path of a chapter file.
 * getChapterNameList reads bookinfoall.txt as a JSON list of BookDir and returns each entry's n
 * field in order.
 */
package com.renroro.app.reader.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.dao.beans.BookDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BookInfoUtils {

	public static void saveChapter2Txt(InputStream inputStream, String chapterFileName, String bookId) {
	}

	// 保存普通书籍目录到本地
	public static void saveChapterList2Txt(String mlqStr, String bookPath) {
		try {
			File mFile0 = new File(StorageUtils.ONLINE_FILE_ROOT + "/" + bookPath);
			if (!mFile0.exists()) {
				mFile0.mkdirs();
			}
			File fileTemp = null;
			fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + "/" + bookPath + "/bookinfo.txt");
			if (fileTemp.exists()) {
				// Only the UTF-8 byte length is compared, so new content of exactly the same size
				// as the stored file is not written.
				if (mlqStr.getBytes("UTF-8").length == fileTemp.length()) {
					// 如果本地存储的空间大小和服务器给的目录大小相等，表示目录没有更新
					return;
				} else {
					fileTemp.delete();
				}
			} else {
				fileTemp.createNewFile();
			}
			fileTemp.createNewFile();
			FileOutputStream fos = null;
			// The stream creates or truncates the file, so it starts empty before the write.
			fos = new FileOutputStream(fileTemp);
			fos.write(mlqStr.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getFilePath(String bookPath, String chapterUrl, boolean isLocalFile) {
		// For local files bookPath is already the full path, so chapterUrl is ignored.
		return !isLocalFile ? StorageUtils.ONLINE_FILE_ROOT + bookPath + "/" + chapterUrl : bookPath;

	}

	public static String getFilePath(String bookPath, String chapterUrl) {
		return getFilePath(bookPath, chapterUrl, false);
	}

	// 返回目录
	public static String[] getChapterNameList(String bookPath) {
		File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + bookPath + "/bookinfoall.txt");
		String strParagraph = "";
		String[] chapterCountTemp = null;
		if (fileTemp.exists()) {
			byte[] bytes;
			try {
				bytes = FileUtils.getFileBytes(fileTemp);
				strParagraph = new String(bytes, "UTF-8");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				List<BookDir> catalogueList = new Gson().fromJson(strParagraph, new TypeToken<List<BookDir>>() {
				}.getType());
				// A null last element is dropped. On an empty list, size() - 1 is -1, so get
				// throws; the catch below handles it and the method returns null.
				if (catalogueList.get(catalogueList.size() - 1) == null) {
					catalogueList.remove(catalogueList.size() - 1);
					LogUtil.e("BookRead", "过滤json中最后一个逗号，去掉最后一个null对象");
				}

				if (null != catalogueList) {
					chapterCountTemp = new String[catalogueList.size()];
					for (int i = 0; i < catalogueList.size(); i++) {
						// A null entry or null name becomes "", so array index i still matches
						// catalogue position i.
						if (null != catalogueList.get(i) && null != catalogueList.get(i).n) {
							chapterCountTemp[i] = catalogueList.get(i).n;
						} else {
							chapterCountTemp[i] = "";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Null when bookinfoall.txt does not exist or when parsing throws.
		return chapterCountTemp;
	}

}
