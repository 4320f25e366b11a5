// Stand-in for the obletec SDK's ChapterInfo: a chapter of a content-service book (id, name, fee
// type, text as HTML, whole or in pages).
package com.obletec.sdk.model;

import java.io.Serializable;
import java.util.List;

public class ChapterInfo implements Serializable {
	private String chapterID;
	private String chapterName;
	private int type;
	private String pageContent;
	private List<PageInfo> pageList;

	public String getChapterID() {
		return chapterID;
	}

	public String getChapterName() {
		return chapterName;
	}

	public int getType() {
		return type;
	}

	public String getPageContent() {
		return pageContent;
	}

	public List<PageInfo> getPageList() {
		return pageList;
	}
}
