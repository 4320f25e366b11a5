/*
 * ORMLite entity for one bookmark row in book_bookmarks. It records the book, the chapter by index
 * and name, a position inside that chapter, a text summary and a creation time kept as a string.
 * Being Serializable, it can be passed whole between components.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 书签
 */
@DatabaseTable(tableName = "book_bookmarks")
public class BookMarks implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this key when the row is created, so new bookmarks leave it unset. setId is
	 * for pointing an object at an existing row.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	/** 书籍id */
	@DatabaseField
	private String bookId;

	/** 章节index */
	@DatabaseField
	private int chapterIndex;

	/** 章节名 */
	@DatabaseField
	private String chapter;

	/** 章节内的位置 */
	@DatabaseField
	private long progressPosition;

	/** 摘要 */
	@DatabaseField
	private String summary;

	/** 创建时间 */
	@DatabaseField
	private String createTime;

	/**
	 * Lets callers target an existing row, for example before an update or delete through the DAO.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public long getProgressPosition() {
		return progressPosition;
	}

	public void setProgressPosition(long progressPosition) {
		this.progressPosition = progressPosition;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	@Override
	public String toString() {
		// Includes every column, the generated id too, so a logged bookmark can be matched to its
		// database row.
		return "BookMarks [id=" + id + ", bookId=" + bookId + ", chapterIndex=" + chapterIndex + ", chapter=" + chapter
				+ ", progressPosition=" + progressPosition + ", summary=" + summary + ", createTime=" + createTime + "]";
	}
}
