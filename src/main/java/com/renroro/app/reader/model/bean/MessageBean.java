/*
 * Serializable holder for one scrolling shelf message: a target link, its type, extra parameters
 * and the text to show.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/**
 * 书架滚动消息
 */
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;
	public String type;
	public String params;
	public String content;
}
