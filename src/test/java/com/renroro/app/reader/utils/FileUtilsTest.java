/*
 * Writes a UTF-8 .txt with a preface and two "第…章" headings into the app's files folder, imports
 * it with readFileByLines, then splits it with cutFile. The book id is the MD5 of the file's path.
 * The test expects three catalogue entries with chapter ids 1 to 3. The first is named after the
 * file without its .txt, and each chapter's text is in LOCAL_FILE_ROOT/bookId/n.kz.
 */
package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Importing a local .txt (charsets and headings: ReaderJobsTest's local .txt test): the text before the first heading is kept. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

	@Test
	public void textBeforeTheFirstHeadingBecomesAChapterNamedAfterTheFile() throws Exception {
		PocketreadingApplication app = (PocketreadingApplication) RuntimeEnvironment.getApplication();
		String[] chapters = { "楔子：很久以前，山里住着一位老人。\n", "第一章 开端\n他每天清晨上山砍柴，傍晚回家读书。\n",
				"第二章 结局\n后来他成了村里最有学问的人。\n" };
		File txt = new File(app.getFilesDir(), "山居.txt");
		FileOutputStream out = new FileOutputStream(txt);
		out.write((chapters[0] + chapters[1] + chapters[2]).getBytes("UTF-8"));
		out.close();
		FileUtils.readFileByLines(app, txt.getPath());

		// The id comes from the exact path passed to readFileByLines, so both calls must use the
		// same path string.
		String bookId = Md5Util.getMD5Str(txt.getPath());
		List<BookDir> catalogue = FileUtils.cutFile(app, bookId);
		String[] titles = { "山居", "第一章 开端", "第二章 结局" };
		assertEquals(3, catalogue.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], catalogue.get(i).getName());
			assertEquals(String.valueOf(i + 1), catalogue.get(i).getChapterid());
			// Each .kz holds exactly its part of the text, heading line and newline included.
			assertEquals(chapters[i], CompressUtilTest.read(StorageUtils.LOCAL_FILE_ROOT + bookId + "/" + (i + 1) + ".kz"));
		}
	}
}
