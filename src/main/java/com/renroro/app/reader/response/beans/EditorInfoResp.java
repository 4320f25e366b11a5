/*
 * Editor entry with an ID, a header image URL and a name, each defaulting to empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 编辑点评信息
 */
public class EditorInfoResp extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;

	public String editorId = "";

	public String editorHeaderUrl = "";

	public String editorName = "";

	
}
