/*
 * Mirrors BookDir's name, price, chapter id and position, but every value is a String, so no
 * number parsing happens when the object is filled. Its toString still prints the label BookDir.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

public class BookSDir  implements Serializable{
	private static final long serialVersionUID = -7060210544600464481L;
	// short field names match the serialized keys
	public String n;
	public String pr;
	public String c;
	public String p;
	public String getPrice() {
		return pr;
	}
	public void setPrice(String price) {
		this.pr = price;
	}
	public String getName() {
		return n;
	}
	public void setName(String name) {
		this.n = name;
	}
	public String getPosition() {
		return p;
	}
	public void setPosition(String position) {
		this.p = position;
	}
	public String getChapterid() {
		return c;
	}
	public void setChapterid(String chapterid) {
		this.c = chapterid;
	}
	@Override
	public String toString() {
		return "BookDir [n=" + n + ", pr=" + pr + ", p=" + p + ", c=" + c + "]";
	}

}
