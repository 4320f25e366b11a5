/*
 * Resp subclass whose bookspecialPriceList array maps to BookSpriceNewItemResp sections, null when
 * the key is missing.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *  新特价
 */
public class BookNewSpriceHomeResp extends Resp {

	private static final long serialVersionUID = -6650261263958766252L;


	@SerializedName("bookspecialPriceList")
	public List<BookSpriceNewItemResp> bookspecialPriceList;


}
