/*
 * Resp subclass for the special price page, holding one featured book, a list of discount sections
 * and one free-price section.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookSpriceHomeResp extends Resp {

	@SerializedName("specialPriceBook")
	public BookInfo specialPriceBook;
	
	@SerializedName("specialPriceList")
	public List<BookSpriceDItemResp> specialPriceList;
	
	@SerializedName("freePrice")
	public BookSpriceFItemResp freePrice;
	

}
