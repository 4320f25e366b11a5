/*
 * Carries a flat list of BookRewardsBeanResp, the same element type each
 * DefaultRewardsList.RewardsChild holds, without the title and type grouping.
 */
package com.renroro.app.reader.model.bean;

import com.renroro.app.reader.response.beans.BookRewardsBeanResp;

import java.util.List;

public class RewardsChildListRes extends BaseType {

	private static final long serialVersionUID = -7060210544600464481L;

	private List<BookRewardsBeanResp> rewardsChildList;

	public List<BookRewardsBeanResp> getRewardsChildList() {
		return rewardsChildList;
	}

	public void setRewardsChildList(List<BookRewardsBeanResp> rewardsChildList) {
		this.rewardsChildList = rewardsChildList;
	}
	
}
