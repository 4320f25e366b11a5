/*
 * Carries a search response as a BaseType holding the list of matched books, which is stored and
 * returned as the same reference with no copying or null handling.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.util.List;

public class SearchResultInfo extends BaseType {

	private static final long serialVersionUID = 2963141799344215393L;
	private List<LabelColumnData.Book> searchDataList;
	public List<LabelColumnData.Book> getSearchDataList() {
		return searchDataList;
	}
	public void setSearchDataList(List<LabelColumnData.Book> searchDataList) {
		this.searchDataList = searchDataList;
	}
}
