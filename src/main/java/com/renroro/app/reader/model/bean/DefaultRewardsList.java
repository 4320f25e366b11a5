/*
 * Holds reward groups: the outer object keeps a list of RewardsChild, and each child pairs a title
 * and a type string with its own list of BookRewardsBeanResp entries. Both levels carry fixed
 * serialVersionUIDs, so Java serialization can match stored data to the current class.
 */
package com.renroro.app.reader.model.bean;

import com.renroro.app.reader.response.beans.BookRewardsBeanResp;

import java.io.Serializable;
import java.util.List;

public class DefaultRewardsList extends BaseType {

	private static final long serialVersionUID = -7060210544600464481L;

	private List<RewardsChild> rewardsList;

	public List<RewardsChild> getRewardsList() {
		return rewardsList;
	}

	public void setRewardsList(List<RewardsChild> rewardsList) {
		this.rewardsList = rewardsList;
	}
	
	/**
	 * Static nested, so instances need no enclosing DefaultRewardsList and can be serialized on
	 * their own.
	 */
	public static class RewardsChild implements Serializable {

		private static final long serialVersionUID = 1610055512405474287L;
		
		private String rewardsTitle;
		private String rewardsType;
		private List<BookRewardsBeanResp> rewardsChildList;
		
		public String getRewardsTitle() {
			return rewardsTitle;
		}
		public void setRewardsTitle(String rewardsTitle) {
			this.rewardsTitle = rewardsTitle;
		}
		public String getRewardsType() {
			return rewardsType;
		}
		public void setRewardsType(String rewardsType) {
			this.rewardsType = rewardsType;
		}
		public List<BookRewardsBeanResp> getRewardsChildList() {
			return rewardsChildList;
		}
		public void setRewardsChildList(List<BookRewardsBeanResp> rewardsChildList) {
			this.rewardsChildList = rewardsChildList;
		}
		
	}
	
}
