/*
 * Resp subclass that reads boutiqueDataList as BookInfo entries into mBoutiqueDataList.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OtherBookInfoResp extends Resp {


	private static final long serialVersionUID = 1L;
	
	
	@SerializedName("boutiqueDataList")
	public List<BookInfo> mBoutiqueDataList;

}
