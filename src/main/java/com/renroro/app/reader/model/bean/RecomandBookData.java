/*
 * Read-only holder for a titled list of recommended books; with no setters, both fields are filled
 * only by deserialization and read back as null when the reply omits them.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

/**
 * 读完本书后的推荐书籍
 */
public class RecomandBookData extends BaseType {

	private static final long serialVersionUID = 1L;

	private String title;
	private List<LabelColumnData.Book> list;

	public String getTitle() {
		return title;
	}

	public List<LabelColumnData.Book> getList() {
		return list;
	}
}
