/*
 * Channel list entry holding a book's ID, name, author, cover URL and content, each a string
 * defaulting to empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class ChannelDataInfoResp extends Resp implements Serializable{


	private static final long serialVersionUID = 1L;

	public String isbookCover = "";

	public String bookContent = "";

	public String bookAuthor = "";

	public String bookCoverUrl = "";

	public String bookId = "";

	public String bookName = "";


}
