/*
 * Side menu entry with type, title, content and URL strings, each defaulting to empty.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class MenuLeftInfoResp  implements Serializable {

	private static final long serialVersionUID = 3544090561959816104L;
	
	
	public String type = "";
	
	public String title = "";
	
	public String content = "";
	
	public String url = "";
	


}
