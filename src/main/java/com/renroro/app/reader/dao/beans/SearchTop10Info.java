/*
 * Holds a hot-search response made of a keyword string, a section title and a list of TopBook
 * entries. topBook2Book turns those entries into LabelColumnData.Book objects, the type the list
 * adapters in this package bind. TopBook is a non-static inner class, so every TopBook is tied to
 * an enclosing SearchTop10Info instance.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchTop10Info extends BaseType {

	private static final long serialVersionUID = 2963141799344215397L;
	
	
	/**
	 * hotKeys is kept as a single string, and no splitting into separate keywords happens in this
	 * class.
	 */
	private String hotKeys;
	private String hotSearchTitle;
	private List<TopBook> hotSearchDataList;
	
	
	

	public String getHotKeys() {
		return hotKeys;
	}
	public void setHotKeys(String hotKeys) {
		this.hotKeys = hotKeys;
	}
	
	public String getHotSearchTitle() {
		return hotSearchTitle;
	}
	public void setHotSearchTitle(String hotSearchTitle) {
		this.hotSearchTitle = hotSearchTitle;
	}
	
	
	public List<TopBook> getHotSearchDataList(){
		return this.hotSearchDataList;
	}
	
	public void setHotSearchDataList(List<TopBook> hotSearchList){
		this.hotSearchDataList = hotSearchList;
	}
	
	/**
	 * Builds a new list with one Book for each TopBook, in the same order. It copies id, name and
	 * author, and puts bookContent into the description, while the cover URL and isbookCover are
	 * not carried over. An empty source list gives an empty result, and a null hotSearchDataList
	 * throws NullPointerException in the for-each.
	 */
	public List<LabelColumnData.Book> topBook2Book(){
		List<LabelColumnData.Book> bookList = new ArrayList<LabelColumnData.Book>();
		
		for(TopBook topBook : hotSearchDataList){
			LabelColumnData.Book book = new LabelColumnData.Book();
			book.setBookId(topBook.getBookId());
			book.setBookName(topBook.getBookName());
			book.setBookAuthor(topBook.getBookAuthor());
			book.setBookDescription(topBook.getBookContent());
			bookList.add(book);
		}
	    return bookList;	
	}
	
	/**
	 * As an inner class, TopBook holds an implicit reference to its outer SearchTop10Info, so
	 * serializing a TopBook also serializes that outer object.
	 */
	public class  TopBook implements Serializable
	{
		private static final long serialVersionUID = 93878389228060384L;
		private String bookId;
		private String bookName;
		private String bookAuthor;
		private String bookContent;
		private String bookCoverUrl;
		/**
		 * isbookCover is a String rather than a boolean, so callers compare its text.
		 */
		private String isbookCover;
		public String getIsbookCover() {
			return isbookCover;
		}
		public void setIsbookCover(String isbookCover) {
			this.isbookCover = isbookCover;
		}
		public String getBookContent() {
			return bookContent;
		}
		public void setBookContent(String content) {
			this.bookContent = content;
		}
		public String getBookAuthor() {
			return bookAuthor;
		}
		public void setBookAuthor(String bookAuthor) {
			this.bookAuthor = bookAuthor;
		}
		public String getBookCoverUrl() {
			return bookCoverUrl;
		}
		public void setBookCoverUrl(String bookCoverUrl) {
			this.bookCoverUrl = bookCoverUrl;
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
		public void setBookName(String name) {
			this.bookName = name;
		}
	}
}
