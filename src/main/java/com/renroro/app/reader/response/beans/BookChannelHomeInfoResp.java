/*
 * One section of a channel home page; type names the section kind, and channelId and rankTitle
 * come with it. The recommend, special, rank, boutique and label lists are null when their keys
 * are missing.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookChannelHomeInfoResp implements Serializable{

	private static final long serialVersionUID = 8798183642418027184L;

	
	//1：推荐     2：榜单     3：精品     4：专题      5：渠道首页
	public String type = "";
	
	public String title = "";
	
	public String channelId = "";
	
	public String rankTitle = "";
	
	@SerializedName("recommendDataList")
	public List<RecommmendDataInfoResp> recommendDataList;
	
	@SerializedName("specialDataList")
	public List<SpecialDataInfoResp> specialDataList;
	
	@SerializedName("rankList")
	public List<RankDataInfoResp> rankList;
	
	@SerializedName("boutiqueDataList")
	public List<BoutiqueDataInfoResp> boutiqueDataList;
	
	/**
	 * The JSON key is "LabelList" with a capital L; changing the annotation value breaks the
	 * mapping.
	 */
	@SerializedName("LabelList")
	public List<BookLabelInfo> mLabelList;
	
}
