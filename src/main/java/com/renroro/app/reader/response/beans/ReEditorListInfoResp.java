/*
 * Editor recommendation entry with the editor's name, text and background image address, plus
 * books mapped from "editorBookList"; its fields have no defaults and stay null unless present in
 * the JSON.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 更多编辑推荐的Bean对象
 * 
 */
public class ReEditorListInfoResp extends Resp implements Serializable {
	private static final long serialVersionUID = 1L;

	public String editorName;
	
	public String editorContent;
	
	public String editorBgUrl;
	
	@SerializedName("editorBookList")
	public List<BookInfo> editorBookList;
	
}
