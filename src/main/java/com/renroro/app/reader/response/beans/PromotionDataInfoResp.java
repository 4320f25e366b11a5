/*
 * Holds one promoted book's cover flag, author, cover address, id, payment value and name as
 * strings that start empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class PromotionDataInfoResp extends Resp implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String isbookCover = "";
	public String bookAuthor = "";
	public String bookCoverUrl = "";
	public String bookId = "";
	public String bookPayment = "";
	public String bookName = "";
	
	
}
