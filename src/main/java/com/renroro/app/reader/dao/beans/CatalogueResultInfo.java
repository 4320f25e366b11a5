/*
 * Carries a catalogue result on top of BaseType: a length value held as text and a list of
 * CatalogueWeb entries. Each entry has name, free-flag, index and id strings plus a local isExit
 * flag.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;

import java.io.Serializable;
import java.util.List;

public class CatalogueResultInfo extends BaseType {

	private static final long serialVersionUID = 2963141799344215393L;
	/**
	 * Held as a string; nothing here compares it with the size of bookCatalogList.
	 */
	private String catalogLen;

	public String getCatalogLen() {
		return catalogLen;
	}

	public void setCatalogLen(String catalogLen) {
		this.catalogLen = catalogLen;
	}

	private List<CatalogueWeb> bookCatalogList;

	public List<CatalogueWeb> getBookCatalogList() {
		return bookCatalogList;
	}

	public void setBookCatalogList(List<CatalogueWeb> bookCatalogList) {
		this.bookCatalogList = bookCatalogList;
	}

	/**
	 * A non-static inner class, so each entry keeps a hidden reference to its CatalogueResultInfo,
	 * and Java serialization of an entry writes that reference too.
	 */
	public class CatalogueWeb implements Serializable {

		private static final long serialVersionUID = 1876156268853389354L;
		private String catalogName;
		private String isFree;
		private String catalogIndex;
		private String catalogId;
		/**
		 * Starts false for each new entry and is changed through setExit.
		 */
		private boolean isExit=false;
		public String getCatalogName() {
			return catalogName;
		}
		public void setCatalogName(String catalogName) {
			this.catalogName = catalogName;
		}
		public String getIsFree() {
			return isFree;
		}
		public void setIsFree(String isFree) {
			this.isFree = isFree;
		}
		public String getCatalogIndex() {
			return catalogIndex;
		}
		public void setCatalogIndex(String catalogIndex) {
			this.catalogIndex = catalogIndex;
		}
		public String getCatalogId() {
			return catalogId;
		}
		public void setCatalogId(String catalogId) {
			this.catalogId = catalogId;
		}
		public boolean isExit() {
			return isExit;
		}
		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}
		
	}

}
