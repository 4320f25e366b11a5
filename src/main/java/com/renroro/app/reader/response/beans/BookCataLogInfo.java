/*
 * Serializable holder of a book's catalog count and catalog update time, both strings defaulting
 * to empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookCataLogInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String catalogNum = "";  //目录数
	
	public String catalogUpdateTime = "";
}
