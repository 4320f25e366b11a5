package com.renroro.app.reader.http;

/**
 * 返回码记录类
 */
public class ResponseCodes {
	/**请求成功**/
	public static final String RES_SUS = "0000";
	/**用户未登录**/
	public static  String USER_NO_LOGIN = "5101";

}
