/*
 * Serializable holder for a list of MessageNewBean plus a type string.
 */
package com.renroro.app.reader.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageInfoListResp implements Serializable {
    private static final long serialVersionUID = 1L;
	@SerializedName("messageInfoList")
	public List<MessageNewBean> messageInfoList;
	
	@SerializedName("type")
    public String type;
}
