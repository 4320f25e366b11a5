/*
 * Resp subclass for one reading-coin reward entry; every field is a string that is null when
 * absent.
 */
package com.renroro.app.reader.response.beans;

/**
 * 阅读币打赏
 */
public class BookRewardsBeanResp  extends Resp {

	private static final long serialVersionUID = 1L;
	
	public String rewardsName;  //打赏称号

	public String rewardsNum;  //打赏阅读币数量
	
	public String rewardstId;  //用户ID
	
	public String rewardsLv;  //礼物等级
	
	public String rewardsTime;  //成功返回时间

}
