/*
 * Book record used by most lists here, mapped by Gson from JSON keys that equal the Java field
 * names. Most strings default to empty. bookDescription, bookWordNum, catalogNum and every field
 * after updateType have no initializer, so they are null when missing, and isbookSynEx is false
 * then.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookInfo extends Resp implements Serializable{

	private static final long serialVersionUID = 1L;
	
	//书籍ID
	public String bookId = "";
	
	public String bookBId = "";
	
	//书籍名称
	public String bookName = "";
	
	//书籍作者
	public String bookAuthor = "";
	
	//书籍描述
	
	public String bookDescription;
	
	//书籍下载URL
	public String bookDownUrl = "";
	
	//书籍封面下载URL
	public String bookCoverDownUrl = "";
	
	public String download_url = "";
	
	
	//书籍总字数,
	
	public String bookWordNum;
	
	//书籍封面URL
	public String bookCoverUrl = "";
	
	//书籍最后一次下载时间
	public String bookDownLoadTime = "";
	
	//下载的书籍封面是否为默认图片，true ：是 。false ：否
	public String isbookCover = "";
	
	//1：书籍最新可阅读   2：更新至第*章
	public String status = "";
	
	public String bookType = "";
	
	public String bookUpdateTime = "";
	
	public String catalogNum;

	public String maxChapterIndex = "";
	
	public String feeType = "";
	
	public String updateType = "";
	
	public String receiveType;
	
	public String isBY;
	
	public String isyidong;
	
	public String typeBY;
	public String paramBY;
	
	public String bookOriginalPirce;
	public String bookDiscountPirce;
	public String remainingNum;
	public boolean isbookSynEx;
	
	public String bookPrice;
	public String bookFreeStatus;
	public String bookContent;
	
	public String bookClickNum;
	
	public String provider;
	
}
