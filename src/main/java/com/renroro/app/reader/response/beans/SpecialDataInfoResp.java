/*
 * A special-topic entry with two sets of fields: snake_case ones that default to empty and
 * camelCase ones left null, each bound to the JSON key of the same name.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class SpecialDataInfoResp  extends Resp implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String special_id = "";
	public String special_type = "";
	public String special_img_url = "";
	public String special_title = "";
	
	public String specialId;
	
	public String specialTitle;
	
	public String specialDescription;
	
	public String specialCoverUrl;
	
}
