/*
 * Version details: the number, download address and change text, all empty by default, and
 * needUpdate, which defaults to "0".
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 检查版本返回信息的json节点Data
 * 
 */
public class VersionData implements Serializable {
	
	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	public String vernumber = "";
	public String verdownloadurl = "";
	public String vercontent = "";
	
	public String needUpdate = "0";

	
}
