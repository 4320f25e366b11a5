/*
 * Carries the result of a charge check: a need-to-buy flag held as text, a BookInfo with
 * book-level fields, and a BookBuyInfo with chapter, price and account fields. Both nested types
 * are non-static inner classes. Each instance therefore holds a hidden reference to a
 * BookchargeInfo and has to be created through one, as outer.new BookInfo(). Every value, price
 * included, is a String, so numeric checks need conversion first.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;

public class BookchargeInfo extends BaseType{

	private static final long serialVersionUID = 2963141799344215397L;
	/**
	 * The flag is text, and this class neither checks nor converts its value.
	 */
	private String isNeedBuy;
	private BookInfo bookInfo;
	/**
	 * Either part may be null; no default object is created here.
	 */
	private BookBuyInfo bookBuyInfo ;
	
	public String getIsNeedBuy() {
		return isNeedBuy;
	}
	public void setIsNeedBuy(String isNeedBuy) {
		this.isNeedBuy = isNeedBuy;
	}
	public BookInfo getBookInfo() {
		return bookInfo;
	}
	public void setBookInfo(BookInfo bookInfo) {
		this.bookInfo = bookInfo;
	}
	public BookBuyInfo getBookBuyInfo() {
		return bookBuyInfo;
	}
	public void setBookBuyInfo(BookBuyInfo bookBuyInfo) {
		this.bookBuyInfo = bookBuyInfo;
	}

	/**
	 * Repeats bookId, bookName, bookType, bookUpdateTime and lastChapterIndex from BookInfo, and
	 * nothing here keeps the two copies in step.
	 */
	public class BookBuyInfo{
		private String bookId;
		private String chapId;
		/**
		 * price and account_overage are unparsed strings, so a value such as "0.5" has to be
		 * converted before any numeric comparison.
		 */
		private String price;
		private String chapName;
		private String bookUpdateTime;
		private String wordNumber;
		private String lastChapterIndex;
		private String account_overage;
		private String bookType;
		private String bookName;
		/**
		 * Held as text like isNeedBuy, and this class defines no values for it.
		 */
		private String auto_buy;
		public String getAuto_buy() {
			return auto_buy;
		}
		public void setAuto_buy(String auto_buy) {
			this.auto_buy = auto_buy;
		}
		public String getChapId() {
			return chapId;
		}
		public void setChapId(String chapId) {
			this.chapId = chapId;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getChapName() {
			return chapName;
		}
		public void setChapName(String chapName) {
			this.chapName = chapName;
		}
		public String getBookUpdateTime() {
			return bookUpdateTime;
		}
		public void setBookUpdateTime(String bookUpdateTime) {
			this.bookUpdateTime = bookUpdateTime;
		}
		public String getWordNumber() {
			return wordNumber;
		}
		public void setWordNumber(String wordNumber) {
			this.wordNumber = wordNumber;
		}
		public String getBookId() {
			return bookId;
		}
		public void setBookId(String bookId) {
			this.bookId = bookId;
		}
		public String getLastChapterIndex() {
			return lastChapterIndex;
		}
		public void setLastChapterIndex(String lastChapterIndex) {
			this.lastChapterIndex = lastChapterIndex;
		}
		public String getAccount_overage() {
			return account_overage;
		}
		public void setAccount_overage(String account_overage) {
			this.account_overage = account_overage;
		}
		public String getBookType() {
			return bookType;
		}
		public void setBookType(String bookType) {
			this.bookType = bookType;
		}
		public String getBookName() {
			return bookName;
		}
		public void setBookName(String bookName) {
			this.bookName = bookName;
		}
	}
	/**
	 * Holds the book-level fields, including the cover and download URLs that BookBuyInfo does not
	 * have.
	 */
	public class BookInfo{
		private String bookId;
		private String lastChapterIndex;
		/**
		 * The URLs are plain strings, and nothing here validates them.
		 */
		private String bookCoverDownUrl;
		private String bookAuthor;
		private String bookUpdateTime;
		private String bookDownUrl;
		private String bookType;
		private String bookName;
		public String getBookCoverDownUrl() {
			return bookCoverDownUrl;
		}
		public void setBookCoverDownUrl(String bookCoverDownUrl) {
			this.bookCoverDownUrl = bookCoverDownUrl;
		}
		public String getBookAuthor() {
			return bookAuthor;
		}
		public void setBookAuthor(String bookAuthor) {
			this.bookAuthor = bookAuthor;
		}
		public String getBookUpdateTime() {
			return bookUpdateTime;
		}
		public void setBookUpdateTime(String bookUpdateTime) {
			this.bookUpdateTime = bookUpdateTime;
		}
		public String getBookDownUrl() {
			return bookDownUrl;
		}
		public void setBookDownUrl(String bookDownUrl) {
			this.bookDownUrl = bookDownUrl;
		}
		public String getBookId() {
			return bookId;
		}
		public void setBookId(String bookId) {
			this.bookId = bookId;
		}
		public String getLastChapterIndex() {
			return lastChapterIndex;
		}
		public void setLastChapterIndex(String lastChapterIndex) {
			this.lastChapterIndex = lastChapterIndex;
		}
		public String getBookType() {
			return bookType;
		}
		public void setBookType(String bookType) {
			this.bookType = bookType;
		}
		public String getBookName() {
			return bookName;
		}
		public void setBookName(String bookName) {
			this.bookName = bookName;
		}
		
	}
	
}
