/*
 * Holds a label's name and its columns, each with an id, a name and an initial book list. Book is
 * also the row type SearchPageFragment builds its hot list from. ret from BaseType decides
 * success, and TestViewPagerFragment treats a missing or empty columnList as a failure.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 标签栏目数据；Book 是各书籍列表共用的条目。
 */
public class LabelColumnData extends BaseType {

	private static final long serialVersionUID = 1L;
	/** 标签名和其下的子栏目（getColumnData.jsp，TestViewPagerFragment） */
	private String labelName;
	private List<ColumnChild> columnList;

	public String getLabelName() {
		return labelName;
	}

	public List<ColumnChild> getColumnList() {
		return columnList;
	}

	public static class ColumnChild implements Serializable {
		private static final long serialVersionUID = 1L;
		private String columnChildId;
		private String columnChildName;
		/**
		 * Books delivered with the column itself; null if the response had none.
		 */
		private List<Book> columnChildList;

		public String getColumnChildId() {
			return columnChildId;
		}

		public String getColumnChildName() {
			return columnChildName;
		}

		public List<Book> getColumnChildList() {
			return columnChildList;
		}
	}

	/**
	 * Setters exist for every field except bookCoverUrl, which can only be read.
	 */
	public static class Book implements Serializable {
		private static final long serialVersionUID = 1L;
		private String bookId;
		private String bookName;
		private String bookAuthor;
		private String bookDescription;
		private String bookCoverUrl;
		/** 列表中的选中状态（本地） */
		private boolean selected;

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

		public String getBookAuthor() {
			return bookAuthor;
		}

		public void setBookAuthor(String bookAuthor) {
			this.bookAuthor = bookAuthor;
		}

		public String getBookDescription() {
			return bookDescription;
		}

		public void setBookDescription(String bookDescription) {
			this.bookDescription = bookDescription;
		}

		public String getBookCoverUrl() {
			return bookCoverUrl;
		}

		/**
		 * False until setSelected is called, since the server data never sets it.
		 */
		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
