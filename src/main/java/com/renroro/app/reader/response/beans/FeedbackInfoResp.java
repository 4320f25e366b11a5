/*
 * Resp subclass whose suggestInfoList array maps to FeedbackAnswerResp items; the list is null
 * when the key is absent.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 问题反馈（包括意见反馈和问题反馈）
 */
public class FeedbackInfoResp extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName("suggestInfoList")
	public List<FeedbackAnswerResp> suggestInfoList;

}
