/*
 * A parsed font list response. Unlike the other beans it does not extend BaseType: it has its own
 * ret, and the list sits under data.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 在线字体列表；downUrl 与 picUrl 为相对地址（前面加 FONT_HOST）。
 */
public class FontListData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String ret;
	private List<Font> data;

	public List<Font> getData() {
		return data;
	}

	public static class Font implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * id is a number, while the other fields are strings.
		 */
		private int id;
		private String name;
		private String downUrl;
		private String picUrl;

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getDownUrl() {
			return downUrl;
		}

		public String getPicUrl() {
			return picUrl;
		}
	}
}
