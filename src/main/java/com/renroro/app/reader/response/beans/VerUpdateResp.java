/*
 * Version check reply whose version details Gson reads from the "update_data" key into a
 * VersionData.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 检查版本返回信息
 * 
 */
public class VerUpdateResp  extends Resp implements Serializable{

	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	@SerializedName("update_data")
	public VersionData mVersionData;

}
