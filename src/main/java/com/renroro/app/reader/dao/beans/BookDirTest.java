/*
 * Serializable table-of-contents entry whose public short-named fields are filled straight from
 * JSON. getPrice and setPrice read and write pr; p and c have plain accessors.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

/**
 * 目录条目（与 BookDir 相同的 json：n 章节名，pr 价格，c 章节id，p 位置）
 */
public class BookDirTest implements Serializable {
	private static final long serialVersionUID = 1L;
	public String n;
	public double pr;
	public String c;
	public long p;

	public long getP() {
		return p;
	}

	public void setP(long p) {
		this.p = p;
	}

	public double getPrice() {
		return pr;
	}

	public void setPrice(double price) {
		this.pr = price;
	}

	public String getC() {
		return c;
	}
}
