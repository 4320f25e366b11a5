/*
 * A parsed comment list response; the return code and message come from BaseType.
 */
package com.renroro.app.reader.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍评论列表
 */
public class CommentData extends BaseType {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the response has no list, since nothing here sets a default.
	 */
	private List<Comment> commentList;

	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * One comment. Every field is a string, level and time included, so callers convert them as
	 * needed. Only getters exist, so nothing here changes a comment once it is built.
	 */
	public static class Comment implements Serializable {
		private static final long serialVersionUID = 1L;
		private String commentId;
		private String commentAuthor;
		private String commentTime;
		private String commentContent;
		private String commentLv;
		private String commenterId;
		/** "1" 表示顶/精/神评等标记 */
		private String commentD;
		private String commentJ;
		private String commentS;

		public String getCommentId() {
			return commentId;
		}

		public String getCommentAuthor() {
			return commentAuthor;
		}

		public String getCommentTime() {
			return commentTime;
		}

		public String getCommentContent() {
			return commentContent;
		}

		public String getCommentLv() {
			return commentLv;
		}

		public String getCommenterId() {
			return commenterId;
		}

		public String getCommentD() {
			return commentD;
		}

		public String getCommentJ() {
			return commentJ;
		}

		public String getCommentS() {
			return commentS;
		}
	}
}
