/*
 * Resp subclass holding three message lists, each bound to its own JSON key and element type from
 * the model bean package.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;
import com.renroro.app.reader.model.bean.MessageBean;
import com.renroro.app.reader.model.bean.MessageInfoListResp;
import com.renroro.app.reader.model.bean.MessageNewBean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息接口
 */
public class MessageInfoResp extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * The JSON key update_message fills messageList, while the key messageList fills
	 * messageInfoListResp, so the Java and JSON names do not line up.
	 */
	@SerializedName("update_message")
	public List<MessageBean> messageList;

	@SerializedName("messageList")
	public List<MessageInfoListResp> messageInfoListResp;

	@SerializedName("messageInfoList")
	public List<MessageNewBean> messageInfoList;

}
