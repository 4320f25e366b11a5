/*
 * Resp subclass for a hot-label section, with the same type, title and labelTitle fields as a
 * category section but only the labelList.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookCategoryHotLableInfoResp extends Resp {

	private static final long serialVersionUID = 3544090561959816104L;
	
	//1：首页    2：热门标签    3：分类标签
	public String type = "";
	
	public String title = "";
	
	public String labelTitle = "";
	
	@SerializedName("labelList")
	public List<CategoryLableListResp> labelList;


}
