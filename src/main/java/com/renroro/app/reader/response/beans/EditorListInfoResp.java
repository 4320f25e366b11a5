/*
 * Resp subclass whose editorInfoList array maps to EditorInfoResp entries, and the list is null
 * when the key is missing.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EditorListInfoResp extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;

	@SerializedName("editorInfoList")
	public List<EditorInfoResp> editorInfoList;

}
