/*
 * Discount section with a title defaulting to empty and a specialDiscountPriceList of BookInfo
 * entries, which is null when absent.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookSpriceDItemResp implements Serializable{

	@SerializedName("specialDiscountPriceList")
	public List<BookInfo> specialDiscountPriceList;

	public String specialPriceTitle = "";

}
