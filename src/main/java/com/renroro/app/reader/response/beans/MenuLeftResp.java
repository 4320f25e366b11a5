/*
 * Resp subclass that maps the JSON key recommendList to a list of MenuLeftInfoResp entries.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MenuLeftResp extends Resp {

	private static final long serialVersionUID = 4003265331245077654L;

	@SerializedName("recommendList")
	public List<MenuLeftInfoResp> mMenuLeftInfoResp;

}
