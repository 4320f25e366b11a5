/*
 * Cover image data: a download address, a show flag kept as a string, and link details that Gson
 * reads from "LinkInfo".
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 封面图片所需实体类
 */
public class SplImgInfoResp extends Resp implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public String img_downloadUrl;
	
	public String isShow;
	
	@SerializedName("LinkInfo")
	public LinkInfoBean mLinkInfoBean;
	
}
