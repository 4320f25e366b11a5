/*
 * Discount terms kept as strings, read and written through public fields.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

public class PreferentialBean implements Serializable {
	public String c;
	public String d;
	/** 最少章节数 */
	public String minCount;
	/** 折扣（几折） */
	public String discountRate;
}
