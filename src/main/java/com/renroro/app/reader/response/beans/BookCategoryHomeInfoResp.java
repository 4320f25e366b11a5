/*
 * One section of the category home response, in which type names the section kind. The list fields
 * are filled only for keys present in the JSON.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookCategoryHomeInfoResp  implements Serializable {

	private static final long serialVersionUID = 3544090561959816104L;
	
	//1：首页    2：热门标签    3：分类标签
	public String type = "";
	
	public String title = "";
	
	public String labelTitle = "";
	
	/**
	 * Lists without an initializer stay null rather than empty when their key is missing, because
	 * Gson leaves absent fields untouched.
	 */
	@SerializedName("labelList")
	public List<CategoryLableListResp> labelList;
	
	@SerializedName("recommendDataList")
	public List<RecommmendDataInfoResp> recommendDataList;
	
	@SerializedName("specialDataList")
	public List<SpecialDataInfoResp> specialDataList;


}
