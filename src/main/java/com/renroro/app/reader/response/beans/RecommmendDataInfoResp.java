/*
 * One recommended cover item with an id, a type and an image address, each a string that defaults
 * to empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 推荐的封面列表
 * 
 */
public class RecommmendDataInfoResp extends Resp implements Serializable {
	private static final long serialVersionUID = 1L;

	public String recommend_id = "";
	public String recommend_type = "";
	// 推荐图片的图片地址
	public String recommend_img_url = "";
	
	
}
