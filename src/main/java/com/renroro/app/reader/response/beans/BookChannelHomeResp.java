/*
 * Resp subclass that maps the JSON key bookChannelList to mbookChannelList, one entry per channel
 * section.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookChannelHomeResp extends Resp {

	private static final long serialVersionUID = 8747993979894090899L;
	
	@SerializedName("bookChannelList")
	public List<BookChannelHomeInfoResp> mbookChannelList;

}
