/*
 * Loads one chapter file into memory as a single string, cuts it into screen pages on demand, and
 * paints the current page with its background, title, progress and bookmark flag. The page state
 * is the pair begin/end of character offsets plus the lines list. nextPage and prePage recompute
 * all three through layout, which is the only place that decides line breaks. openbook or
 * setNullBook must run before paging. onDraw only paints whatever lines the last paging call left.
 * After a change to font, typeface or size, clearLines followed by nextPage lays out the page
 * again from begin under the new settings.
 */
package com.renroro.app.reader.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.renroro.app.book.R;
import com.renroro.app.reader.constants.Constant;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节排版与绘制：把一个章节文件（UTF-8文本，非UTF-8时按GBK读）按字体、字号、行距排成页，
 * 页的起止位置为章节文本中的字符偏移（阅读进度、书签都存它）。不触碰任何View，可在自动翻页线程中调用。
 */
public class BookPageFactory {
	private Context mContext;
	private int mWidth, mHeight;
	/**
	 * Holds the whole chapter with CRLF and CR turned into LF, and every offset indexes into it.
	 */
	private String text = "";
	/**
	 * begin is the first character of the shown page and end is one past its last. setBeginPos can
	 * put them past text.length(); getCurContent clamps this case and nextPage handles it.
	 */
	private int begin, end;
	/**
	 * Lines of the current page. When this list is empty, nextPage lays out the page again from
	 * begin instead of advancing.
	 */
	private final List<String> lines = new ArrayList<String>();
	/**
	 * Bookmark offsets within this chapter. onDraw shows the flag when one of them falls on the
	 * current page.
	 */
	private List<Long> markList = new ArrayList<Long>();
	private String fileName = "";
	/**
	 * Used only by the whole-book percentage in getCurProgress.
	 */
	private int curChapterIndex, maxChapterIndex;
	private int fontSize = 28;
	/**
	 * Always 0 to 3, because setBgStyle clamps it. It indexes the colour arrays in onDraw, and
	 * style 2 draws a bitmap instead of a colour.
	 */
	private int bgStyle;
	private boolean isNight;
	/**
	 * Cached scaled background for style 2. setWidthAndHeight drops it, and destory recycles it.
	 */
	private Bitmap bgBitmap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Paints the title and the progress text. Its text size also sets the bands above and below
	 * the body through infoHeight.
	 */
	private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookPageFactory(Context ctx, int w, int h) {
		mContext = ctx;
		mWidth = w;
		mHeight = h;
		mPaint.setTextSize(fontSize);
		// scaledDensity makes the info text follow the user's font-scale setting.
		infoPaint.setTextSize(12 * ctx.getResources().getDisplayMetrics().scaledDensity);
	}

	public void openbook(String path) {
		String s = "";
		try {
			File f = new File(path);
			byte[] b = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(b);
			in.close();
			try {
				// The decoder from newDecoder reports malformed bytes instead of replacing them,
				// and that exception is what triggers the fallback charset.
				s = Charset.forName(Constant.CHAPTER_CHARTSET).newDecoder().decode(ByteBuffer.wrap(b)).toString();
			} catch (CharacterCodingException e) {
				s = new String(b, Constant.CONTENT_CHARTSET);
			}
		} catch (IOException e) {
			// On a read failure the chapter becomes empty text rather than an exception.
			e.printStackTrace();
		}
		// Drops a leading BOM so it is neither drawn nor counted in the offsets.
		if (s.startsWith("\uFEFF")) {
			s = s.substring(1);
		}
		// Normalises line endings so layout only has to look for '\n'. CRLF is replaced first so
		// that it becomes one LF, not two.
		text = s.replace("\r\n", "\n").replace('\r', '\n');
		begin = end = 0;
		lines.clear();
	}

	public void setNullBook() {
		text = "";
		begin = end = 0;
		lines.clear();
	}

	public void setBeginPos(int pos) {
		begin = end = Math.max(0, pos);
	}

	public void setFirstPage() {
		begin = end = 0;
	}

	public void setLastPage() {
		begin = end = text.length();
	}

	public void clearLines() {
		lines.clear();
	}

	/** 已排好一页时翻到下一页；行已清空时从begin重新排当前页 */
	public void nextPage() throws IOException {
		// With a page already laid out, this moves begin to end. At the end of the chapter it does
		// nothing, and islastPage reports that state.
		if (!lines.isEmpty()) {
			if (end >= text.length()) {
				return;
			}
			begin = end;
		} else if (begin >= text.length()) {
			begin = pageStartBefore(text.length());
		}
		lines.clear();
		end = layout(begin, lines);
	}

	/** 上一页：从章首排版时落在begin之前的那一页（行已清空时即包含begin前一个字的那页） */
	public void prePage() throws IOException {
		// When begin is 0, pageStartBefore returns 0, so the first page is simply laid out again.
		begin = pageStartBefore(begin);
		lines.clear();
		end = layout(begin, lines);
	}

	/** 从章首逐页排版，返回在pos之前开始的最后一页的起点 */
	private int pageStartBefore(int pos) {
		// Pages are laid out again from offset 0 on every call, so the boundaries always match
		// forward paging. Example: with pages starting at 0, 500 and 1000, and pos 1000, layout(0)
		// ends at 500, which is below pos, so p becomes 500. layout(500) then ends at 1000, which
		// reaches pos, so 500 is returned.
		int p = 0;
		while (p < pos) {
			int e = layout(p, null);
			// Also stopping at the end of the text means a pos beyond text.length() ends the loop
			// on the last page.
			if (e >= pos || e >= text.length()) {
				break;
			}
			p = e;
		}
		return p;
	}

	private int lineHeight() {
		// The line pitch is 1.5 times the font size; for example, a 28 px font gives 42 px.
		return fontSize + fontSize / 2;
	}

	private float infoHeight() {
		// Height of the band kept above and below the body text: twice the info text size.
		return infoPaint.getTextSize() * 2;
	}

	private int marginW() {
		// The left and right margins are each 5% of the width.
		return mWidth / 20;
	}

	/** 从from排一页，行放入out（可为null），返回页尾偏移 */
	private int layout(int from, List<String> out) {
		// Lines per page are the height minus both info bands, divided by the pitch, and never
		// fewer than 1. Example: height 1280 with a 48 px band gives (1280 - 96) / 42 = 28 lines.
		int lineCount = Math.max(1, (int) ((mHeight - 2 * infoHeight()) / lineHeight()));
		float textWidth = Math.max(1, mWidth - 2 * marginW());
		int pos = from, n = 0, len = text.length();
		while (n < lineCount && pos < len) {
			int nl = text.indexOf('\n', pos);
			int paraEnd = nl < 0 ? len : nl;
			// breakText counts how many characters of the paragraph fit in textWidth. Forcing at
			// least 1 guarantees progress even when one glyph is wider than the line. An empty
			// paragraph gives k = 0, which adds a blank line.
			int k = pos == paraEnd ? 0 : Math.min(paraEnd - pos, Math.max(1, mPaint.breakText(text, pos, paraEnd, true, textWidth, null)));
			if (out != null) {
				out.add(text.substring(pos, pos + k));
			}
			pos += k;
			n++;
			// The newline is skipped only after the paragraph's last piece, so it is never drawn
			// and the next line starts the next paragraph.
			if (pos == paraEnd && nl >= 0) {
				pos = nl + 1;
			}
		}
		// The returned offset is where the next page starts, and callers store it as end.
		return pos;
	}

	public void onDraw(Canvas c) {
		Resources res = mContext.getResources();
		// The bitmap is decoded on the first draw in style 2, sampled down toward the page size.
		if (!isNight && bgStyle == 2 && bgBitmap == null) {
			bgBitmap = decodeSampledBitmapFromResource(res, R.drawable.reading_bg3, mWidth, mHeight);
		}
		// If decoding failed, the style colour is drawn instead.
		if (!isNight && bgStyle == 2 && bgBitmap != null) {
			c.drawBitmap(bgBitmap, null, new Rect(0, 0, mWidth, mHeight), null);
		} else {
			int[] bgs = {R.color.first_read_bg, R.color.second_read_bg, R.color.third_read_bg, R.color.fourth_read_bg};
			c.drawColor(res.getColor(isNight ? R.color.last_read_bg : bgs[bgStyle]));
		}
		int[] colors = {R.color.title_color1, R.color.title_color2, R.color.title_color3, R.color.title_color4};
		int color = res.getColor(isNight ? R.color.title_color5 : colors[bgStyle]);
		mPaint.setColor(color);
		infoPaint.setColor(color);
		float x = marginW(), top = infoHeight();
		for (int i = 0; i < lines.size(); i++) {
			// Each baseline is the top of its line box plus fontSize, so the glyphs sit inside the
			// 1.5x pitch.
			c.drawText(lines.get(i), x, top + lineHeight() * i + fontSize, mPaint);
		}
		c.drawText(fileName == null ? "" : fileName, x, infoPaint.getTextSize() * 1.5f, infoPaint);
		String progress = getCurProgress();
		// The progress text is right-aligned in the bottom info band.
		c.drawText(progress, mWidth - x - infoPaint.measureText(progress), mHeight - infoPaint.getTextSize() / 2, infoPaint);
		for (Long mark : markList) {
			// A mark counts if it lies in [begin, end). The extra test mark == begin also covers
			// an empty page, where begin equals end.
			if (mark != null && mark >= begin && (mark < end || mark == begin)) {
				Drawable flag = res.getDrawable(R.drawable.book_mark_flag);
				int fw = (int) infoHeight();
				flag.setBounds(mWidth - fw * 2, 0, mWidth - fw, fw * 2);
				flag.draw(c);
				// One flag is drawn however many marks fall on the page.
				break;
			}
		}
	}

	public boolean isfirstPage() {
		return begin <= 0;
	}

	public boolean islastPage() {
		return end >= text.length();
	}

	public int getCurPostion() {
		return end;
	}

	public int getCurPostionBeg() {
		return begin;
	}

	public String getCurContent() {
		return text.substring(Math.min(begin, text.length()), Math.min(end, text.length()));
	}

	/** 全书进度：(已读完的章数 + 本章读到页尾的比例) / 总章数 */
	public String getCurProgress() {
		// Using end means the last page of a chapter reads as 100% of that chapter.
		float chap = text.length() == 0 ? 0 : (float) end / text.length();
		// curChapterIndex is treated as 1-based. Example: chapter 3 of 10 with end halfway through
		// the text gives (2 + 0.5) / 10, shown as 25.00%.
		float p = maxChapterIndex > 0 ? (Math.max(0, curChapterIndex - 1) + chap) / maxChapterIndex : chap;
		DecimalFormat df = new DecimalFormat();
		df.applyPattern("0.00");
		return df.format(p * 100) + "%";
	}

	public void setFileName(String name) {
		fileName = name;
	}

	public void setCurChapterIndex(int index) {
		curChapterIndex = index;
	}

	public int getCurChapterIndex() {
		return curChapterIndex;
	}

	public void setMaxChapterIndex(int index) {
		maxChapterIndex = index;
	}

	public void setMarkList(List<Long> marks) {
		markList = marks == null ? new ArrayList<Long>() : marks;
	}

	public void setFontSize(int size) {
		fontSize = size;
		mPaint.setTextSize(size);
	}

	/** "-1"为系统字体，否则为已下载到FONT_ROOT的字体文件的地址 */
	public void setFontTypeId(String fontTypeId) {
		// A missing file or any failure leaves tf null, and setting a null typeface returns the
		// paint to the default font.
		Typeface tf = null;
		if (fontTypeId != null && !"-1".equals(fontTypeId)) {
			// The font file is found by the last URL path segment without its query, as
			// getFileNameFromUrl returns it.
			File f = new File(StorageUtils.FONT_ROOT + StorageUtils.getFileNameFromUrl(fontTypeId));
			try {
				if (f.isFile()) {
					tf = Typeface.createFromFile(f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mPaint.setTypeface(tf);
	}

	public void setBgStyle(int bg) {
		bgStyle = bg >= 0 && bg <= 3 ? bg : 0;
	}

	public void setNightMode(boolean night) {
		isNight = night;
	}

	public void setWidthAndHeight(int w, int h) {
		mWidth = w;
		mHeight = h;
		// Dropping the cached background makes the next style-2 onDraw decode it for the new size.
		bgBitmap = null;
	}

	public void destory() {
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		setNullBook();
	}

	/** 按所需大小取2的幂缩小采样，解码资源图片 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first pass reads only the image dimensions into opts, with no pixels.
		BitmapFactory.decodeResource(res, resId, opts);
		int sample = 1;
		// The sample doubles while the halved image still covers the request, so the result is
		// never smaller than reqWidth x reqHeight. Example: a 1440x2560 image for 700x1000 passes
		// at sample 1 (720 >= 700 and 1280 >= 1000), then stops because 1440/4 = 360 < 700, so the
		// sample is 2.
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, opts);
	}
}
