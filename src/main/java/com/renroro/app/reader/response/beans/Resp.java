/*
 * Base type for old-API replies, filled only by deserialization since it has no setters; callers
 * compare infocode as a string, so a missing field reads as null and never counts as success.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 旧接口的响应基类：infocode 为业务处理代码（"0000" 成功），msg 为提示信息，event 带附加数据。
 */
public class Resp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String infocode;
	private String msg;
	private String event;

	public String getInfocode() {
		return infocode;
	}

	public String getMsg() {
		return msg;
	}

	public String getEvent() {
		return event;
	}
}
