/*
 * Resp subclass for one special topic, with its title, description, cover URL and the
 * specialChildList of books in it.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookSpecialInfoResp extends Resp {

	private static final long serialVersionUID = 8747993979894090899L;

	public String specialTitle;
	
	public String specialDescription;

	public String specialCoverUrl;
	
	@SerializedName("specialChildList")
	public List<BookInfo> specialChildList;


}
