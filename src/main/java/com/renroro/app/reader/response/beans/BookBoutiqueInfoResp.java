/*
 * Gson model for a Resp whose boutiqueDataList array maps to BoutiqueDataInfoResp entries.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookBoutiqueInfoResp extends Resp implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@SerializedName("boutiqueDataList")
	public List<BoutiqueDataInfoResp> boutiqueDataList;
	
}
