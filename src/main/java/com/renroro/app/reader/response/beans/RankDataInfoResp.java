/*
 * A ranking with an id, a type and a title, plus its books, which Gson reads from "rankDataList";
 * the list stays null when that key is absent.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankDataInfoResp extends Resp implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String rankDataId = "";
	public String rankDataType = "";
	public String rankDateTitle = "";
	@SerializedName("rankDataList")
	public List<RankDataBookInfoResp> rankDataList;
	
}
