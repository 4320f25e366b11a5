/*
 * Resp subclass with a title and a rankDataList of BookRankListInfo entries; the title is null
 * when absent.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookNewRankListResp extends Resp {

	private static final long serialVersionUID = -6157704946022162097L;

	public String title;
	
	@SerializedName("rankDataList")
	public List<BookRankListInfo> rankDataList;


}
