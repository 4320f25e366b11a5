/*
 * Resp subclass carrying a single private string, bookUpdateResp, reached through its getter and
 * setter.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookUpdateResp extends Resp implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String bookUpdateResp;

	public String getBookUpdateResp() {
		return bookUpdateResp;
	}

	public void setBookUpdateResp(String bookUpdateResp) {
		this.bookUpdateResp = bookUpdateResp;
	}

	

	
}
