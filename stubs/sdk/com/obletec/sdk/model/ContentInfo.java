// Stand-in for the obletec SDK's ContentInfo: a content-service book's details.
package com.obletec.sdk.model;

import java.io.Serializable;

/**
 * Read-only book details; no code here assigns any field.
 */
public class ContentInfo implements Serializable {
	private String contentID;
	private String contentName;
	private String authorName;
	private String bigLogo;
	private String chargeDesc;
	private String count;
	private String longDescription;
	private int clickValue;
	private int totalChapterCount;
	private boolean serial;

	public String getContentID() {
		return contentID;
	}

	public String getContentName() {
		return contentName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getBigLogo() {
		return bigLogo;
	}

	public String getChargeDesc() {
		return chargeDesc;
	}

	public String getCount() {
		return count;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public int getClickValue() {
		return clickValue;
	}

	public int getTotalChapterCount() {
		return totalChapterCount;
	}

	public boolean isSerial() {
		return serial;
	}
}
