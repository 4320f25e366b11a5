/*
 * Free-price section with a title, a type string, both empty by default, and a freePriceList of
 * BookInfo entries.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookSpriceFItemResp  implements Serializable{

	public String freePriceTitle = "";
	
	public String freePriceType = "";

	@SerializedName("freePriceList")
	public List<BookInfo> freePriceList;


}
