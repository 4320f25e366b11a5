package com.renroro.app.reader.response.beans;

import java.io.Serializable;

public class BookBuyInfo implements Serializable{

	/**
	 * Every field defaults to "", so a missing key reads as empty, not null. Prices stay text and
	 * must be parsed before arithmetic.
	 */
	private static final long serialVersionUID = 1L;
	//购买的章节ID
	public String chapId = "";
	
	//购买的章节名称
	public String chapName = "";
	
	//购买的书籍ID
	public String bookId = "";
	
	//购买的书籍名称
	public String bookName = "";
	
	//购买的章节价格
	public String price = "";
	
	//购买类型 0：自由购买 1：包月
	public String type_buy = "";
	
	//是否开启自动购买   0：不自动购买  1：自动购买
	public String auto_buy = "";
	
	//用户账户余额
	public String account_overage = "";
	
	//总价
	public String total_price = "";
	
	//章节的字数
	public String wordNumber = "";
	
}
