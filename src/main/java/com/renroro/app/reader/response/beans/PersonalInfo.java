/*
 * Serializable user-centre state in which every field is a string defaulting to empty. This
 * includes flags such as user_type, where 0 means not logged in and 1 means logged in, and
 * isNewUser, where 0 means no and 1 means yes.
 */
package com.renroro.app.reader.response.beans;

import java.io.Serializable;

/**
 * 个人中心状态
 */
public class PersonalInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	
	public String user_key = "";
	
	public String user_id = "";
	
	public String user_name = "";
	
	public String nickname = "";
	
	/*手机号*/
	public String user_phoneNumber = "";

	public String user_type = "";   //0未登陆 1登陆

	/*币*/
	public String currency = "";
	
	/*主币*/
	public String maincurrency = "";
	
	/*子币*/
	public String subcurrency = "";

	public String head_img_path = "";
	
	public String isNewUser = "";  //是否是新用户，0：不是   1：是
	
	public String first_guide_url = "";   //首充相关提示

	

}
