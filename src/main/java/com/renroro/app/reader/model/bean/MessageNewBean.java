/*
 * Serializable message-centre entry made only of public string fields, with no logic or checks, so
 * any parsing of its time, type or parameters is left to the code that reads it.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/**
 * 消息中心条目；msgTime 为毫秒时间戳文本。
 */
public class MessageNewBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String msgId;
	public String msgTitle;
	public String msgContent;
	public String msgTime;
	public String msgType;
	public String msgUrl;
	public String msgParams;
	public String msgHeadUrl;
}
