/*
 * Serializable rank entry whose snake_case field names are the JSON keys; each field defaults to
 * an empty string.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookRankListInfo implements Serializable {


	private static final long serialVersionUID = 1L;

	/** 
     * 榜单ID
     */  
	public String rank_id = "";

	/** 
     * 榜单图片链接
     */  
	public String rank_img_url = "";

	/** 
     * 榜单名称
     */  
	public String rank_name = "";

	/** 
     * 榜单描述
     */ 
	public String rank_des = "";

	

}
