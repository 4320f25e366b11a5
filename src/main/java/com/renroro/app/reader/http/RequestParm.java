/*
 * Declares named static String slots for device, network, client and header values, each null
 * until assigned. As plain mutable statics they are shared by every user of the class, so a value
 * set anywhere is visible everywhere.
 */
package com.renroro.app.reader.http;

/**
 * 请求参数名
 */
public class RequestParm {

	public static  String identity;
	public static  String pname;
	public static  String sim;//sim卡标记
	public static  String nettype;

	public static  String dev;//操作系统
	public static  String rel;//版本
	public static  String sdk;//SDK版本
	public static  String imei;
	public static  String imsi;
	public static  String dpi;
	public static  String mod;//手机型号
	public static  String fac;//手机厂商
	public static  String cver;
	public static  String cvername;
	public static  String channel_id;

	public static String plf;
	public static String guid;
	public static String tel;  //本机电话号码
	public static String mac;  //mac地址
	public static String loc;
	
	public static String cpu;  //cpu名称
	public static String cputype;  //cpu型号
	public static String cpuid;
	
	public static  String root;//是否已root

	/**
	 * Fields named after HTTP headers are grouped beside the device fields and also start null.
	 */
	public static String HTTP_GPS;
	public static String HTTP_X_REAL_IP;
	public static String HTTP_HW;
	public static String HTTP_USER_AGENT;
	public static String HTTP_VERSION;
	public static String HTTP_DID;
	public static String HTTP_SNSID;
	public static String HTTP_CRACKFLAG;
	public static String HTTP_CID;
	public static String HTTP_SV;
	public static String HTTP_AB;
	public static String HTTP_ABT;
	public static String HTTP_SM;

	/**
	 * Map coordinates are stored as Strings, so numeric use needs parsing.
	 */
	public static String HTTP_MAP_X;
	public static String HTTP_MAP_Y;
}
