/*
 * Holds one row of the ORMLite table book_readerRecord: the book it refers to, the current and
 * furthest chapter positions, progress as text and as a number, sync, local and whole-book
 * purchase flags, read and modify times, and three spare string columns. Each DatabaseField
 * annotation maps a field to a column, and the class has no logic beyond plain getters and
 * setters. It is Serializable, so a record can be passed around as a serialized object.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 
 * 阅读记录
 */
@DatabaseTable(tableName = "book_readerRecord")
public class ReaderRecord  implements Serializable{

	/**
	 * Serialized instances carry this value, and reading one back fails with InvalidClassException
	 * if the value read does not match this one.
	 */
	private static final long serialVersionUID = -207363671050926163L;
	/**
	 * 对应的id(本地id)
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
	/**对应的书籍的id */
	@DatabaseField
	private String bookId;
	
	/** 书名 */
	@DatabaseField
	private String bookName;
	
	/**
	 *  当前阅读的章节的index
	 */
	@DatabaseField
	private int chapterIndex;
	
	/**
	 * 当前用户读到第几章节
	 */
	@DatabaseField
	private int maxChapterIndex;
	
	/**全书进度 */
	@DatabaseField(defaultValue="0.0%")
	private String progressStr;
	
	/**
	 * 全书进度
	 */
	@DatabaseField
	private int progress;
	
	/** 
	 * 是否已经同步
	 */
	@DatabaseField(defaultValue="false")
	private boolean isSend;
	
	/** 是否是本地书籍*/
	@DatabaseField(defaultValue="false")
	private boolean isLocal;
	
	/** 作者*/
	@DatabaseField
	private String author;
	
	/**描述*/
	@DatabaseField
	private String des;
	
	/** 是否整本书已购买 */
	@DatabaseField
	private boolean isChapTotalBuy;
	
	/** 文件的charset */
	@DatabaseField(defaultValue="")
	private String fileCharset;
	/** 阅读时长*/
	@DatabaseField
	private long readTime;
	
	/**修改时间 */
	@DatabaseField
	private long modifyTime;
	
	/** 备用字段  */
	@DatabaseField(defaultValue="")
	private String pert1;
	/**
	 * pert2 and pert3 are spare columns like pert1, with an empty string as the column default.
	 */
	@DatabaseField(defaultValue="")
	private String pert2;
	@DatabaseField(defaultValue="")
	private String pert3;
	
	/**  封面地址 */
	@DatabaseField
	private String bookCoverUrl;

	/**
	 * The cover address is kept as a plain string, and nothing here checks whether it is a remote
	 * URL or a local path.
	 */
	public String getBookCoverUrl() {
		return bookCoverUrl;
	}
	public void setBookCoverUrl(String bookCoverUrl) {
		this.bookCoverUrl = bookCoverUrl;
	}
	/**
	 * The getter keeps the field's is-prefix, but the setter drops it, so the pair is
	 * isChapTotalBuy and setChapTotalBuy.
	 */
	public boolean isChapTotalBuy() {
		return isChapTotalBuy;
	}
	public void setChapTotalBuy(boolean isChapTotalBuy) {
		this.isChapTotalBuy = isChapTotalBuy;
	}

	/**
	 * Because the column uses generatedId, the database assigns the id when the row is created,
	 * and an unsaved record still holds the int default of 0.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getMaxChapterIndex() {
		return maxChapterIndex;
	}

	public void setMaxChapterIndex(int maxChapterIndex) {
		this.maxChapterIndex = maxChapterIndex;
	}

	/**
	 * progressStr, defaulting to "0.0%", and the int progress are set separately, so nothing in
	 * this class keeps the two in step.
	 */
	public String getProgressStr() {
		return progressStr;
	}

	public void setProgressStr(String progressStr) {
		this.progressStr = progressStr;
	}

	/**
	 * This reads the isSend flag column, which defaults to false when the row is created.
	 */
	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public String getFileCharset() {
		return fileCharset;
	}

	public void setFileCharset(String fileCharset) {
		this.fileCharset = fileCharset;
	}

	/**
	 * readTime and modifyTime are raw longs, and no unit is fixed or converted here.
	 */
	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public String getPert1() {
		return pert1;
	}

	public void setPert1(String pert1) {
		this.pert1 = pert1;
	}

	public String getPert2() {
		return pert2;
	}

	public void setPert2(String pert2) {
		this.pert2 = pert2;
	}

	public String getPert3() {
		return pert3;
	}

	public void setPert3(String pert3) {
		this.pert3 = pert3;
	}

	/**
	 * The numeric progress has no range check, so any int is stored as given.
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

}
