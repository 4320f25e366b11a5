/*
 * Section of the newer special price page. Its type, remainingTime, isMore and lableId are plain
 * strings that are null when absent. They sit alongside recommend, rank and boutique lists keyed
 * by their JSON names.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookSpriceNewItemResp implements Serializable {

	private static final long serialVersionUID = -6157704946022162097L;

	public String title;

	public String type;

	public String remainingTime;

	public String isMore;
	
	public String lableId;
	
	public String rankTitle;

	@SerializedName("recommendDataList")
	public List<RecommmendDataInfoResp> recommendDataList;

	@SerializedName("rankList")
	public List<RankDataInfoResp> rankList;

	@SerializedName("boutiqueDataList")
	public List<BoutiqueDataInfoResp> boutiqueDataList;

}
