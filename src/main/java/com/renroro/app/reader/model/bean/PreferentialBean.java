package com.renroro.app.reader.model.bean;

import java.io.Serializable;

/**
 * Serializable with no explicit serialVersionUID, so adding or changing fields changes the
 * computed version.
 */
public class PreferentialBean implements Serializable {
	public String c;
	public String d;
}
