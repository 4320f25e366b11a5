/*
 * Carries a list of LabelColumnData.Book on top of the fields BaseType supplies; the field named
 * list is read and written only through getSearchDataList and setSearchDataList.
 */
package com.renroro.app.reader.dao.beans;

import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.LabelColumnData;

import java.util.List;

public class AutoBuyResultInfo extends BaseType {

	private static final long serialVersionUID = 2963141799344215393L;

	private List<LabelColumnData.Book> list;

	public List<LabelColumnData.Book> getSearchDataList() {
		return list;
	}

	public void setSearchDataList(List<LabelColumnData.Book> list) {
		this.list = list;
	}

}
