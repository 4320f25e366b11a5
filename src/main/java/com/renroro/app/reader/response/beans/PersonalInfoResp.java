/*
 * Resp subclass whose persondata object maps to PersonalInfo, which is null when the key is
 * missing.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 个人阅读中心
 */
public class PersonalInfoResp extends  Resp implements Serializable {

	private static final long serialVersionUID = 1L;
	
	
	@SerializedName("persondata")
	public PersonalInfo mPersonalInfo;

}
