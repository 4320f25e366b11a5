/*
 * Serializable link target with type, URL and parameter strings, each null when absent.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class LinkInfoBean implements Serializable {

	public String linkType;    //跳转类型
	
	public String linkUrl;     //跳转地址
	
	public String linkParams;  //跳转参数类型
}
