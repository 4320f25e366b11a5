/*
 * Serializable rank section with the same title and rankDataList fields as BookNewRankListResp,
 * but it does not extend Resp.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookRankListNewItemResp implements Serializable{

	private static final long serialVersionUID = -6157704946022162097L;

	public String title;
	
	@SerializedName("rankDataList")
	public List<BookRankListInfo> rankDataList;

}
