/*
 * Maps an online book record to the ORMLite table bookonline_column, keyed by onlineid. Each
 * record holds download and cover URLs, chapter details, reading position and display strings.
 * Each field becomes a column with the same name, so renaming a field changes the schema. Unlike
 * BookColumn, getImgurl returns the stored value unchanged.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "bookonline_column")
public class BookOnlineColumn implements Serializable {
	private static final long serialVersionUID = -207363671050926163L;

	/**
	 * Primary key: saving a second instance with the same onlineid writes to the same row.
	 */
	@DatabaseField(id = true)
	private String onlineid;

	/**
	 * Indexed, and the column default is the empty string.
	 */
	@DatabaseField(index = true, defaultValue = "")
	private String bookname;

	@DatabaseField
	private String downloadUrl;

	@DatabaseField
	private String coverUrl;

	/**
	 * Chapter count and chapter id are stored as text, not as numbers.
	 */
	@DatabaseField
	private String chapnums;

	@DatabaseField
	private String chapid;

	@DatabaseField
	private String chapname;

	/**
	 * Stored as free text; this class enforces no format for it.
	 */
	@DatabaseField
	private String timestr;

	@DatabaseField(defaultValue = "")
	private String author;

	@DatabaseField(defaultValue = "0")
	private String update;

	@DatabaseField()
	private String file_format;

	/**
	 * Unlike in BookColumn, this field keeps the name progress, which is also its column name.
	 */
	@DatabaseField(defaultValue = "0.0%")
	private String progress;

	@DatabaseField()
	private String chapter;

	/**
	 * Starts as the empty string in Java as well as in the column default, so getImgurl returns ""
	 * rather than null for a new instance.
	 */
	@DatabaseField(defaultValue = "")
	private String imgurl = "";

	/**
	 * Kept as a string with column default "0".
	 */
	@DatabaseField(defaultValue = "0")
	private String isRecent;
	
	@DatabaseField
	private String remark;
	
	/**
	 * The position fields are primitives, so a new instance holds 0 in each rather than null.
	 */
	@DatabaseField
	private long progressPosition;
	
	@DatabaseField
	private int chapterIndex;
	
	@DatabaseField
	private long lastReadTime;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public long getProgressPosition() {
		return progressPosition;
	}

	public void setProgressPosition(long progressPosition) {
		this.progressPosition = progressPosition;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public String getOnlineid() {
		return onlineid;
	}

	public void setOnlineid(String onlineid) {
		this.onlineid = onlineid;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getChapnums() {
		return chapnums;
	}

	public void setChapnums(String chapnums) {
		this.chapnums = chapnums;
	}

	public String getChapid() {
		return chapid;
	}

	public void setChapid(String chapid) {
		this.chapid = chapid;
	}

	public String getChapname() {
		return chapname;
	}

	public void setChapname(String chapname) {
		this.chapname = chapname;
	}

	public String getTimestr() {
		return timestr;
	}

	public void setTimestr(String timestr) {
		this.timestr = timestr;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getFile_format() {
		return file_format;
	}

	public void setFile_format(String file_format) {
		this.file_format = file_format;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getIsRecent() {
		return isRecent;
	}

	public void setIsRecent(String isRecent) {
		this.isRecent = isRecent;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	
}
