/*
 * Resp subclass whose preferential_book array maps to PreferentialBean entries in
 * preferentialList, which is null when the key is absent.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;
import com.renroro.app.reader.model.bean.PreferentialBean;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠接口
 */
public class PreferentialInfoResp extends Resp implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("preferential_book")
	public List<PreferentialBean> preferentialList;

}
