/*
 * Holds a single-book reply: a business code, a message and the BookInfo that Gson reads from the
 * "data" key. It does not extend Resp and keeps its own accessors.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 单本图书信息.
 * 
 */
public class RespBookInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 业务处理代码. */
	private String code;
	private String msg;

	// json串中data数据
	@SerializedName("data")
	private BookInfo dataBookInfo;

	/**
	 * Url请求的图书信息 Data对象
	 */
	public BookInfo getDataBookInfo() {
		return dataBookInfo;
	}

	public void setDataBookInfo(BookInfo dataBookInfo) {
		this.dataBookInfo = dataBookInfo;
	}

	/**
	 * Reads the code field, which Gson fills from the JSON key "code".
	 */
	public String getInfocode() {
		return code;
	}

	public void setInfocode(String infocode) {
		this.code = infocode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
