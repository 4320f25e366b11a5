/*
 * Resp subclass whose bookStoreHomeList array maps to the home page sections.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 书城首页
 */
public class BookStoreHomeResp extends Resp {

	@SerializedName("bookStoreHomeList")
	public List<BookStoreHomeInfoResp> mBookStoreHomeList;

}
