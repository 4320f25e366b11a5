/*
 * Boutique list entry with a book's ID, name, author, cover URL, content and free flag, all
 * strings defaulting to empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BoutiqueDataInfoResp extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String isbookCover = "";

	public String isbookFree = ""; //是否限免
	
	public String bookContent = "";

	public String bookAuthor = "";

	public String bookCoverUrl = "";

	public String bookId = "";

	public String bookName = "";


}
