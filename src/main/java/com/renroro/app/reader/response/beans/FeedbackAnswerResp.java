/*
 * Feedback item that pairs questionContent with suggestContent, suggestId and suggestTime, all
 * empty by default.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 意见反馈条目
 */
public class FeedbackAnswerResp extends Resp implements Serializable{


	private static final long serialVersionUID = 1L;

	public String suggestId = "";
	public String questionContent = "";
	public String suggestContent = "";
	public String suggestTime = "";



}
