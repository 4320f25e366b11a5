/*
 * Serializable record of one book comment. Every field is a string defaulting to empty, except
 * stick, a boolean that stays false unless the JSON sets it.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookCommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String commentAuthor = "";
	
	public String commentContent = "";
	
	public String commentTime = "";
	
	public String commentId = "";
	
	public boolean stick = false;
	
	public String commentLv = "";
	
	public String commentD = "";  //时间
	
	public String commentJ = "";  //角色
	
	public String commentS = "";  //性别
	
	public String commenterId = "";  //发表人id
	

}
