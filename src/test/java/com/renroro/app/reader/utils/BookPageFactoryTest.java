/*
 * Writes a 60-paragraph chapter to a temporary folder and pages it with BookPageFactory at 480x800
 * and font size 28. Positions are character offsets into the text: getCurPostionBeg is where the
 * shown page starts and getCurPostion is where it ends, so on the last page the end equals
 * text.length(). Every page load follows the same order: place the position with setBeginPos,
 * setFirstPage or setLastPage, then clearLines, then nextPage or prePage. open() follows that
 * order to show the first page.
 */
package com.renroro.app.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Paging of one chapter file: forward/back, bookmark and resume offsets, first/last page, font re-layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookPageFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String text;
	private BookPageFactory factory;

	@Before
	public void setUp() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Sixty long paragraphs, each starting with two ideographic spaces and ending in a
		// newline, make sure the chapter fills more than two pages.
		for (int i = 1; i <= 60; i++) {
			sb.append("\u3000\u3000第").append(i).append("段。夜深了，书生推开窗，看见月光落在院子里的老槐树上，风一吹，叶子沙沙作响。\n");
		}
		text = sb.toString();
		factory = open(write("1.kz", text, "UTF-8"));
	}

	private String write(String name, String s, String charset) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes(charset));
		out.close();
		return f.getPath();
	}

	private BookPageFactory open(String path) throws Exception {
		BookPageFactory f = new BookPageFactory(RuntimeEnvironment.getApplication(), 480, 800);
		f.setFontSize(28);
		f.openbook(path);
		f.setFirstPage();
		f.clearLines();
		f.nextPage();
		return f;
	}

	/**
	 * Starts from the page that is shown and collects each page start until islastPage. It leaves
	 * the factory on the last page, which the callers rely on.
	 */
	private List<Integer> forwardStarts(BookPageFactory f) throws Exception {
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(f.getCurPostionBeg());
		while (!f.islastPage()) {
			f.nextPage();
			starts.add(f.getCurPostionBeg());
		}
		return starts;
	}

	@Test
	public void pagingForwardToTheEndAndBackGivesTheSamePageStarts() throws Exception {
		List<Integer> forward = forwardStarts(factory);
		assertTrue(forward.size() > 2);
		// The last page ends exactly at the text's length in characters, not in bytes.
		assertEquals(text.length(), factory.getCurPostion());
		List<Integer> back = new ArrayList<Integer>();
		back.add(factory.getCurPostionBeg());
		while (!factory.isfirstPage()) {
			factory.prePage();
			back.add(factory.getCurPostionBeg());
		}
		// Reversed so both lists run from first page to last. Equal lists mean prePage breaks the
		// pages at the same offsets as nextPage.
		Collections.reverse(back);
		assertEquals(forward, back);
	}

	@Test
	public void bookmarkAndSavedProgressReopenTheirPage() throws Exception {
		List<Integer> starts = forwardStarts(factory);
		// A middle page, so it is neither the first nor the last page.
		int k = starts.size() / 2;
		factory.setBeginPos(starts.get(k));
		factory.clearLines();
		factory.nextPage();
		int mark = factory.getCurPostionBeg();
		int end = factory.getCurPostion();
		String page = factory.getCurContent();

		// A fresh factory on the same file must show the same page from the same offset, so a
		// saved offset depends only on the file and the layout, not on earlier paging.
		BookPageFactory reopened = open(tmp.getRoot() + "/1.kz");
		reopened.setBeginPos(mark);
		reopened.clearLines();
		reopened.nextPage();
		assertEquals(mark, reopened.getCurPostionBeg());
		assertEquals(page, reopened.getCurContent());
		// the reader saves the page end and reopens with prePage
		reopened.setBeginPos(end);
		reopened.clearLines();
		reopened.prePage();
		assertEquals(mark, reopened.getCurPostionBeg());
		assertEquals(end, reopened.getCurPostion());
	}

	@Test
	public void firstAndLastPageAreToldRight() throws Exception {
		assertTrue(factory.isfirstPage());
		assertFalse(factory.islastPage());
		factory.nextPage();
		assertFalse(factory.isfirstPage());
		// setLastPage and then prePage show the final page, the way the reader jumps to the end.
		factory.setLastPage();
		factory.clearLines();
		factory.prePage();
		assertTrue(factory.islastPage());
		assertFalse(factory.isfirstPage());
		assertEquals(text.length(), factory.getCurPostion());

		// Five characters fit on one page, so that page is both the first and the last.
		BookPageFactory shortChapter = open(write("2.kz", "只有一行。", "UTF-8"));
		assertTrue(shortChapter.isfirstPage());
		assertTrue(shortChapter.islastPage());
	}

	@Test
	public void fontSizeChangeRelaysThePageFromItsBegin() throws Exception {
		factory.nextPage();
		factory.nextPage();
		int begin = factory.getCurPostionBeg();
		int end = factory.getCurPostion();
		// A larger font holds fewer characters per page. The page keeps its start offset and ends
		// earlier.
		factory.setFontSize(40);
		factory.clearLines();
		factory.nextPage();
		assertEquals(begin, factory.getCurPostionBeg());
		assertTrue(factory.getCurPostion() < end);
	}

	@Test
	public void gbkChapterReadsLikeUtf8() throws Exception {
		// The same text in GBK must give the same page starts and the same length in characters as
		// UTF-8, so the charset is detected and offsets do not count bytes.
		BookPageFactory gbk = open(write("3.kz", text, "GBK"));
		assertEquals(forwardStarts(open(tmp.getRoot() + "/1.kz")), forwardStarts(gbk));
		assertEquals(text.length(), gbk.getCurPostion());
	}
}
