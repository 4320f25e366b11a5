/*
 * One book in a ranking list, holding its cover flag, content, author, cover address, id, name,
 * description, and original and discount prices, each a string that starts empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 排行榜书籍的信息
 *
 */
public class RankDataBookInfoResp extends Resp implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String isbookCover = "";
	public String bookContent = "";
	public String bookAuthor = "";
	public String bookCoverUrl = "";
	public String bookId = "";
	public String bookName = "";
	public String bookDescription = "";
	public String bookOriginalPirce = "";
	public String bookDiscountPirce = "";
	
	
}
