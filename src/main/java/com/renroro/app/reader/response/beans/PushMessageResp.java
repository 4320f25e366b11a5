/*
 * Push message parsed by PollingService: its type, title and description become a notification,
 * while link and commonId are passed on to PollActivity.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class PushMessageResp extends Resp implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 消息类型，取值见 PollingService 的 NOFIFY_TYPE_* 常量
	 */
	public String type = "";
	public String title = "";
	public String description = "";
	public String link = "0";
	public String time = "0";
	
	public String commonId = "";
}
