/*
 * Resp subclass whose specialDataList array maps to SpecialDataInfoResp entries.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookSpecialListHomeResp extends Resp {

	private static final long serialVersionUID = 8747993979894090899L;

	@SerializedName("specialDataList")
	public List<SpecialDataInfoResp> specialDataList;


}
