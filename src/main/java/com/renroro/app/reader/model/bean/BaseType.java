/*
 * Response fields shared by CommentData and LabelColumnData; ret and data are read directly, and
 * only msg has a getter.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/**
 * Volley 接口的响应基类：ret 为返回码（"0000" 成功），msg 为提示信息，data 为简单数据。
 */
public class BaseType implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ret;
	public String msg;
	public String data;

	public String getMsg() {
		return msg;
	}
}
