/*
 * Category label with an ID, a title, a font colour and a labelType, where 1 means colour and 2
 * means background image per its note. It also holds labelBg and a labelDataList of books.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍分类标签
 */
public class CategoryLableListResp extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String labelId = ""; //标签ID

	public String labelTitle = ""; //标签名称
	
	public String labelColor = ""; //标签字体颜色
	
	public String labelType = "";  //1：用颜色   2：用背景图片
	
	public String labelBg = ""; //标签背景
	
	@SerializedName("labelDataList")
	public List<BookInfo> labelDataList;


}
