// Stand-in for the obletec SDK's PageInfo: one page of a chapter's text (HTML).
package com.obletec.sdk.model;

import java.io.Serializable;

public class PageInfo implements Serializable {
	private String pageContent;

	public String getPageContent() {
		return pageContent;
	}
}
