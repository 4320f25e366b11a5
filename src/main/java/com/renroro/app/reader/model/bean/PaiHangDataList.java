/*
 * Holds ranking data: a list of RankDataChild, each naming a rank period by name and type strings
 * and listing its LabelColumnData.Book entries.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PaiHangDataList extends BaseType {

	private static final long serialVersionUID = 3235589870055909242L;
	
	/**
	 * Public and also behind a getter and setter, so direct writes and setRankList replace the
	 * same list.
	 */
	public ArrayList<RankDataChild> rankList;

	public ArrayList<RankDataChild> getRankList() {
		return rankList;
	}

	public void setRankList(ArrayList<RankDataChild> rankList) {
		this.rankList = rankList;
	}

	/**
	 * Non-static inner class: each instance keeps a reference to its enclosing PaiHangDataList,
	 * and Java serialization writes that object along with it.
	 */
	public class RankDataChild implements Serializable {

		private static final long serialVersionUID = 5364731538202739562L;
		
		private String rankDateName;
		private String rankDateType;
		private ArrayList<LabelColumnData.Book> rankDateList;
		
		public String getRankDateName() {
			return rankDateName;
		}
		public void setRankDateName(String rankDateName) {
			this.rankDateName = rankDateName;
		}
		public String getRankDateType() {
			return rankDateType;
		}
		public void setRankDateType(String rankDateType) {
			this.rankDateType = rankDateType;
		}
		public ArrayList<LabelColumnData.Book> getRankDateList() {
			return rankDateList;
		}
		public void setRankDateList(ArrayList<LabelColumnData.Book> rankDateList) {
			this.rankDateList = rankDateList;
		}
		
	}
	
}
