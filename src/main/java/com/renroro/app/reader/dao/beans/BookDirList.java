/*
 * Parses a chapter catalogue JSON object into a version code and a list of BookDir entries.
 */
package com.renroro.app.reader.dao.beans;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDirList implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	private int verCode;
	private List<BookDir> chapterList;

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public List<BookDir> getChapterList() {
		return chapterList;
	}

	public void setChapterList(List<BookDir> chapterList) {
		this.chapterList = chapterList;
	}

	/**
	 * Never returns null: a malformed string is caught and yields an instance with verCode 0 and a
	 * null chapterList. verCode is read first, so a non-integer verCode throws before the list is
	 * reached and the list stays unset.
	 */
	public static BookDirList parseJson2Obj(String json) {
		BookDirList bookDirList = new BookDirList();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(json);
			if (jsonObj.has("verCode")) {
				bookDirList.setVerCode(jsonObj.getInt("verCode"));
			}
			List<BookDir> list = new ArrayList<BookDir>();
			if (jsonObj.has("chapterList")) {
				try {
					// The array is turned back into text for Gson. If Gson fails, the empty
					// ArrayList made above is stored instead, so {"chapterList":[1]} gives an
					// empty list, while a missing key leaves the list null.
					list = new Gson().fromJson(jsonObj.get("chapterList")
							.toString(), new TypeToken<List<BookDir>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				bookDirList.setChapterList(list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bookDirList;
	}

}
