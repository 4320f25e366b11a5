/*
 * Maps one bookshelf entry to the ORMLite table bookshelf_column, keyed by the string id, and
 * stores reading position, display text and flag columns for that entry. ORMLite names each
 * annotated column after its field, so accessors such as getChapterPosition and getProgress do not
 * match the stored column names. The cover path is not read from the stored imgurl. It is rebuilt
 * on every get from StorageUtils.BOOKSHELF_FILE_ROOT, the id and BusinessUtil.book_image_suffix.
 */
package com.renroro.app.reader.dao.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.Serializable;

@DatabaseTable(tableName = "bookshelf_column")
public class BookColumn implements Serializable {

	private static final long serialVersionUID = -1179060775238066907L;

	/**
	 * Primary key: ORMLite updates and deletes rows by this value, so two instances with the same
	 * id refer to one row.
	 */
	@DatabaseField(id = true)
	private String id;

	/**
	 * Indexed for lookups by name, and the column default is the empty string.
	 */
	@DatabaseField(index = true, defaultValue = "")
	private String name;

	/**
	 * Starts as "0" in Java, so a new instance holds that value before any setter runs.
	 */
	@DatabaseField
	private String typeid = "0";

	/**
	 * Read and written through getChapterPosition and setChapterPosition. Renaming the field would
	 * rename the column, and existing rows would no longer map to it.
	 */
	@DatabaseField
	private int chapterIndex;

	@DatabaseField
	private long progressPosition;

	@DatabaseField()
	private long lastReadTime;

	@DatabaseField(defaultValue = "")
	private String author;

	@DatabaseField(defaultValue = "0")
	private String update;

	@DatabaseField()
	private String file_format;

	/**
	 * Exposed as getProgress and setProgress, and the column default is the text "0.0%".
	 */
	@DatabaseField(defaultValue = "0.0%")
	private String progressStr;

	@DatabaseField()
	private String chapter;

	@DatabaseField(defaultValue = "")
	private String imgurl = "";

	/**
	 * Kept as a string with column default "0", not as a boolean or an int.
	 */
	@DatabaseField(defaultValue = "0")
	private String isUpdate;

	@DatabaseField(defaultValue = "0")
	private String isRecent;
	
	@DatabaseField
	private String remark;
	
	@DatabaseField
	private boolean isSeled;
	
	@DatabaseField(defaultValue = "")
	private String des;// 书籍描述
	
	/**
	 * Five more string columns with plain accessors; nothing in this class reads or fills them.
	 */
	@DatabaseField
	private String column_bk_01;

	@DatabaseField
	private String column_bk_02;
	
	@DatabaseField
	private String column_bk_03;
	
	@DatabaseField
	private String column_bk_04;
	
	@DatabaseField
	private String column_bk_05;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getColumn_bk_05() {
		return column_bk_05;
	}

	public void setColumn_bk_05(String column_bk_05) {
		this.column_bk_05 = column_bk_05;
	}

	public String getColumn_bk_01() {
		return column_bk_01;
	}

	public void setColumn_bk_01(String column_bk_01) {
		this.column_bk_01 = column_bk_01;
	}

	public String getColumn_bk_02() {
		return column_bk_02;
	}

	public void setColumn_bk_02(String column_bk_02) {
		this.column_bk_02 = column_bk_02;
	}

	public String getColumn_bk_03() {
		return column_bk_03;
	}

	public void setColumn_bk_03(String column_bk_03) {
		this.column_bk_03 = column_bk_03;
	}

	public String getColumn_bk_04() {
		return column_bk_04;
	}

	public void setColumn_bk_04(String column_bk_04) {
		this.column_bk_04 = column_bk_04;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public long getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public int getChapterPosition() {
		return chapterIndex;
	}

	public void setChapterPosition(int chapterPosition) {
		this.chapterIndex = chapterPosition;
	}

	public long getProgressPosition() {
		return progressPosition;
	}

	/**
	 * Still writes the field, which is saved like the other columns. The annotation only raises a
	 * compile-time warning for callers.
	 */
	@Deprecated
	public void setProgressPosition(long progressPostion) {
		this.progressPosition = progressPostion;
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
		return progressStr;
	}

	public void setProgress(String progress) {
		this.progressStr = progress;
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

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public boolean isSeled() {
		return isSeled;
	}

	public void setSeled(boolean isSeled) {
		this.isSeled = isSeled;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Overwrites imgurl on every call with root + id + suffix, so a value passed to setImgurl is
	 * lost at the next read. For an id of 42 the result is BOOKSHELF_FILE_ROOT followed by 42 and
	 * then book_image_suffix. With a null id, the text "null" is joined into the path.
	 */
	public String getImgurl() {
		imgurl = StorageUtils.BOOKSHELF_FILE_ROOT
				+ getId() + BusinessUtil.book_image_suffix;
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

}
