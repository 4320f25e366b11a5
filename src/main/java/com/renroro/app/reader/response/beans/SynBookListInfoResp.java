/*
 * A titled list of books, with Gson filling bookInfoList from the "bookInfoList" key; both fields
 * stay null if absent.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 类型：bookinfo_list
 */
public class SynBookListInfoResp extends Resp implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;

	@SerializedName("bookInfoList")
	public List<BookInfo> bookInfoList;
}
