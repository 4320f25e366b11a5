/*
 * Holds one chapter entry (name, price, chapter id and position) that Gson fills straight into the
 * public fields; the getters and setters are aliases for those fields.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

public class BookDir  implements Serializable{
	private static final long serialVersionUID = -7060210544600464481L;
	// short field names match the JSON keys read by Gson
	public String n;
	public double pr;
	public String c;
	public long p;
	/**
	 * Left out of toString. Stays false unless setExit is called or the parsed JSON has an isExit
	 * key, since Gson also writes private fields.
	 */
	private boolean isExit=false;
	
	public boolean isExit() {
		return isExit;
	}

	public void setExit(boolean isExit) {
		this.isExit = isExit;
	}

	public double getPrice() {
		return pr;
	}
	public void setPrice(double price) {
		this.pr = price;
	}
	public String getName() {
		return n;
	}
	public void setName(String name) {
		this.n = name;
	}
	public long getPosition() {
		return p;
	}
	public void setPosition(long position) {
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
