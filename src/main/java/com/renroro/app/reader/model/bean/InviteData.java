/*
 * Holds invite details in a public InviteObject whose invited friend, currency, code, share URL,
 * content and image URL fields are all strings. InviteObject is static nested and Serializable, so
 * it can be stored or passed on without the outer InviteData.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;

public class InviteData extends BaseType {
	
	public InviteObject inviteObject;
	
	public static class InviteObject implements Serializable {
		
		private static final long serialVersionUID = 93878389228060384L;
		/**
		 * These snake_case names are what a reflection-based mapper such as Gson matches to JSON
		 * keys by default, so renaming a field changes the key it reads.
		 */
		private String invited_friend;
		private String invite_currency;
		private String invite_code;
		private String share_url;
		private String invite_content;
		private String invite_imgurl;
		/**
		 * Static accessor returning the class's serialVersionUID constant; it reads no instance
		 * state.
		 */
		public static long getSerialversionuid() {
			return serialVersionUID;
		}
		public String getShare_url() {
			return share_url;
		}
		public void setShare_url(String share_url) {
			this.share_url = share_url;
		}
		public String getInvited_friend() {
			return invited_friend;
		}
		public void setInvited_friend(String invited_friend) {
			this.invited_friend = invited_friend;
		}
		public String getInvite_currency() {
			return invite_currency;
		}
		public void setInvite_currency(String invite_currency) {
			this.invite_currency = invite_currency;
		}
		public String getInvite_code() {
			return invite_code;
		}
		public void setInvite_code(String invite_code) {
			this.invite_code = invite_code;
		}
		public String getInvite_content() {
			return invite_content;
		}
		public void setInvite_content(String invite_content) {
			this.invite_content = invite_content;
		}
		public String getInvite_imgurl() {
			return invite_imgurl;
		}
		public void setInvite_imgurl(String invite_imgurl) {
			this.invite_imgurl = invite_imgurl;
		}

	}

}
