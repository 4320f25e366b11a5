/*
 * One section of the bookstore home page, in which the type code noted below names the kind of
 * section, and channelId is kept with it. Each of the six list fields is filled only when its key
 * is present in the JSON and is otherwise null. A reader of this bean should check for null before
 * using any list.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookStoreHomeInfoResp implements Serializable {


//	1：免费推荐   2：书籍排行   3：书籍精品
//	4：专题推荐   5:渠道推荐
	public String type = "";
	
	public String title = "";
	
	public String channelId = "";
	
	@SerializedName("promotionDataList")
	public List<PromotionDataInfoResp> promotionDataList;
	
	@SerializedName("recommendDataList")
	public List<RecommmendDataInfoResp> recommendDataList;
	
	@SerializedName("boutiqueDataList")
	public List<BoutiqueDataInfoResp> boutiqueDataList;
	
	@SerializedName("specialDataList")
	public List<SpecialDataInfoResp> specialDataList;
	
	@SerializedName("channelDataList")
	public List<ChannelDataInfoResp> channelDataList;
	
	@SerializedName("rankList")
	public List<RankDataInfoResp> rankList;
	
}
