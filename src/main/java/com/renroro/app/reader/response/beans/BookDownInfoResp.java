/*
 * Download reply holding the book, its purchase details and an isNeedBuy flag, which is null when
 * absent.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookDownInfoResp extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName("bookInfo")
	public BookInfo mBookInfo;
	
	@SerializedName("bookBuyInfo")
	public BookBuyInfo mBookBuyInfo;
	
	public String isNeedBuy;
	
}
