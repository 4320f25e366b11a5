/*
 * File helpers for the reader: whole-file reads, one-int marker files, copying, and mainly
 * importing a local txt book. Import reads the txt line by line and cuts it into numbered chapter
 * files plus a JSON catalogue. It then registers the book with the application and the shelf
 * table. cutFile later reads that catalogue back.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.v2.util.FileUtilsV2;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileUtils {
	/** 本地txt的章节标题行，如"第十二章 xxx"、"第3回" */
	private static final Pattern CHAPTER_TITLE = Pattern
			.compile("\\s*第[0-9０-９零〇一二三四五六七八九十百千万两]+[章节回卷集部篇].{0,30}");
	/** 没有标题行时，按此字数切分章节 */
	private static final int CHAPTER_MAX_CHARS = 20000;

	public static byte[] getFileBytes(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return bytes;
	}

	/** 把一个int写入标记文件 */
	public static void getFileFromBytes(int value, String path, Context context) {
		// The int is written as 4 big-endian bytes. Errors are only logged.
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
			out.writeInt(value);
			out.close();
		} catch (IOException e) {
			LogUtil.e("FileUtils", "getFileFromBytes " + path + ": " + e);
		}
	}

	/** 读标记文件里的int，读不到返回0 */
	public static int getFileInt(File file) {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// Reads back the 4 bytes written by getFileFromBytes. A short or missing file
				// gives 0.
				return in.readInt();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		// Copies by streaming src into FileUtilsV2.writeFile.
		FileUtilsV2.writeFile(dst.getPath(), new FileInputStream(src), false);
	}

	/** 分享用的logo图片，保存到FILE_ROOT下并返回路径 */
	public static String getShareLogoPath(Context context) throws IOException {
		File file = new File(StorageUtils.FILE_ROOT + "share_logo.png");
		// The logo is written only once; later calls return the existing file.
		if (!file.exists()) {
			StorageUtils.mkdir(StorageUtils.FILE_ROOT);
			Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.about_share_logo);
			FileOutputStream out = new FileOutputStream(file);
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** 本地书籍(导入后)的目录 */
	public static List<BookDir> cutFile(Context context, String bookId) {
		// A read error, a parse error or a null result from Gson all give an empty list, never
		// null.
		try {
			String json = new String(getFileBytes(new File(StorageUtils.LOCAL_FILE_ROOT + bookId + "/bookinfoall.txt")),
					Constant.CATALOG_FILE_CHARSET);
			List<BookDir> list = new Gson().fromJson(json, new TypeToken<List<BookDir>>() {
			}.getType());
			if (list != null) {
				return list;
			}
		} catch (Exception e) {
			LogUtil.e("FileUtils", "cutFile " + bookId + ": " + e);
		}
		return new ArrayList<BookDir>();
	}

	/**
	 * 导入本地txt：逐行读取，按章节标题(或字数)切分，写到 LOCAL_FILE_ROOT/md5(path)/ 下的 n.kz 和 bookinfoall.txt，
	 * 并建立阅读记录和书架记录(column_bk_01="1"表示导入的书)
	 */
	public static void readFileByLines(PocketreadingApplication app, String path) {
		// The book id is the md5 of the source path, so importing the same path again writes to
		// the same folder.
		String bookId = Md5Util.getMD5Str(path);
		String dir = StorageUtils.LOCAL_FILE_ROOT + bookId + "/";
		String bookName = new File(path).getName();
		// The extension is stripped only when the dot is not the first character, so a name like
		// ".txt" stays whole.
		if (bookName.lastIndexOf('.') > 0) {
			bookName = bookName.substring(0, bookName.lastIndexOf('.'));
		}
		String charset = CommonUtil.getTxtType(app, path);
		List<BookDir> catalogue = new ArrayList<BookDir>();
		try {
			StorageUtils.mkdir(dir);
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset));
			StringBuilder chapter = new StringBuilder();
			String title = bookName;
			String line;
			while ((line = reader.readLine()) != null) {
				// The pattern must match the whole line. A title line may start with spaces and
				// has at most 30 characters after the unit character.
				boolean isTitle = CHAPTER_TITLE.matcher(line).matches();
				// Either a title line or a chapter that has reached CHAPTER_MAX_CHARS closes the
				// current chapter. The size check runs before the line is added, so a chapter can
				// exceed the limit by one line. A title line also becomes the next chapter's title
				// and its first line.
				if (isTitle || chapter.length() >= CHAPTER_MAX_CHARS) {
					// Whitespace-only text is not written, so a book that opens with a title line
					// gets no empty first chapter. Non-blank text before the first title becomes a
					// chapter named after the book.
					if (chapter.toString().trim().length() > 0) {
						writeChapter(dir, catalogue, title, chapter);
					}
					chapter.setLength(0);
					if (isTitle) {
						title = line.trim();
					}
				}
				chapter.append(line).append('\n');
			}
			reader.close();
			// The remaining text is written, and a file with no text at all still gets one
			// chapter, so the catalogue is never empty.
			if (chapter.toString().trim().length() > 0 || catalogue.isEmpty()) {
				writeChapter(dir, catalogue, title, chapter);
			}
			FileOutputStream out = new FileOutputStream(dir + "bookinfoall.txt");
			out.write(new Gson().toJson(catalogue).getBytes(Constant.CATALOG_FILE_CHARSET));
			out.close();
		} catch (IOException e) {
			LogUtil.e("FileUtils", "readFileByLines " + path + ": " + e);
			// On an IO failure nothing is registered, but chapter files already written stay on
			// disk.
			return;
		}
		// The book is registered only after all chapter files and the catalogue have been written.
		app.insertBook(bookId, bookName, "未知作者", 1, catalogue.size(), false, "", true, "");
		BookColumn column = new BookColumn();
		column.setId(bookId);
		column.setName(bookName);
		column.setAuthor("未知作者");
		column.setImgurl("");
		column.setFile_format("txt");
		column.setColumn_bk_01("1");
		column.setColumn_bk_02(charset);
		column.setColumn_bk_05(String.valueOf(catalogue.size()));
		column.setLastReadTime(System.currentTimeMillis());
		DaoColumn daoColumn = new DaoColumn(app, BookColumn.class);
		daoColumn.insert(column);
		daoColumn.close();
	}

	/** txt的换行方式(由哪种系统写成)：0 Unix(\n)，1 Windows(\r\n)，2 Mac(\r)；没有换行或读不到时为0 */
	public static int checkFileOsType(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] head = new byte[8192];
			// Only the first 8 KB are checked, and the first line break found decides the result.
			// An empty file gives len = -1, so the loop is skipped and 0 is returned.
			int len = in.read(head);
			in.close();
			for (int i = 0; i < len; i++) {
				if (head[i] == '\r') {
					// A CR in the last byte read counts as CR-only, because the next byte is not
					// read.
					return i + 1 < len && head[i + 1] == '\n' ? 1 : 2;
				} else if (head[i] == '\n') {
					return 0;
				}
			}
		} catch (IOException e) {
			LogUtil.e("FileUtils", "checkFileOsType " + path + ": " + e);
		}
		return 0;
	}

	private static void writeChapter(String dir, List<BookDir> catalogue, String title, StringBuilder text)
			throws IOException {
		// Chapter numbers start at 1 and follow catalogue order; for example, the third chapter is
		// 3.kz with chapterid "3".
		int index = catalogue.size() + 1;
		FileOutputStream out = new FileOutputStream(dir + index + ".kz");
		out.write(text.toString().getBytes(Constant.LOCAL_CHAPTER_CHARSET));
		out.close();
		BookDir bookDir = new BookDir();
		bookDir.setName(title);
		bookDir.setChapterid(String.valueOf(index));
		catalogue.add(bookDir);
	}
}
