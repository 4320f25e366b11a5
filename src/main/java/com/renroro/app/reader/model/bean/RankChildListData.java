/*
 * Wraps one list of LabelColumnData.Book ranking entries on a BaseType, null until setRankDataList
 * is called.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

public class RankChildListData extends BaseType {

	private List<LabelColumnData.Book> rankDataList;

	public List<LabelColumnData.Book> getRankDataList() {
		return rankDataList;
	}

	public void setRankDataList(List<LabelColumnData.Book> rankDataList) {
		this.rankDataList = rankDataList;
	}
	
}
