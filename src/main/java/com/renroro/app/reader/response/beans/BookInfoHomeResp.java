/*
 * Resp subclass for the book detail page, in which yidongId maps to ydBookId and bookInfoList
 * holds the page sections.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookInfoHomeResp extends Resp {

	private static final long serialVersionUID = 7218945083932117042L;

	@SerializedName("isYH")
	public String isYH;
	
	@SerializedName("yidongId")
	public String ydBookId;
	
	@SerializedName("bookInfoList")
	public List<BookInfoHomeItemResp> mbookInfoList;

}
