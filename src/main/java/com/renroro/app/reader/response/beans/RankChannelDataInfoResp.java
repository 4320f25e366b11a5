/*
 * Ranking channel response with an id, a date type and the ranked books, which Gson fills from the
 * "rankDataList" key.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RankChannelDataInfoResp extends Resp  implements Serializable {
	public String rankDataId = "";
	public String rankDateType = "";
	@SerializedName("rankDataList")
	public List<RankDataBookInfoResp> rankDataList;
	
}
