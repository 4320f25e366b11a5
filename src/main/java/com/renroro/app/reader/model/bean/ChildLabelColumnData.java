/*
 * Carries a list of LabelColumnData.Book items on a BaseType, exposed through one getter and
 * setter; the list is null until set.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

public class ChildLabelColumnData extends BaseType {

	private List<LabelColumnData.Book> columnChildList;

	public List<LabelColumnData.Book> getColumnChildList() {
		return columnChildList;
	}

	public void setColumnChildList(List<LabelColumnData.Book> columnChildList) {
		this.columnChildList = columnChildList;
	}
	
}
