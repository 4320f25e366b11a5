/*
 * Resp subclass whose bookCategoryList array maps to BookCategoryHomeInfoResp sections, each
 * section carrying its own type.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分类精品
 */
public class BookCategoryHomeResp extends Resp {

	private static final long serialVersionUID = 4003265331245077654L;

	@SerializedName("bookCategoryList")
	public List<BookCategoryHomeInfoResp> bookCategoryList;


}
