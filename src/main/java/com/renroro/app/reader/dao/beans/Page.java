/*
 * Pairs a public int id with a public url string.
 */
package com.renroro.app.reader.dao.beans;

public class Page {

	public int id;
	public String url;

	public Page(int _id, String _url) {
		id = _id;
		url = _url;
	}

}
