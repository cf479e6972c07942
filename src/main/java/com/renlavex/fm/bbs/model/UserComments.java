/*
 * Plain holder for one of the current user's replies, with its thread and section ids; every value
 * is a string.
 */
package com.renlavex.fm.bbs.model;

/**
 * 我的回复：thread/getusercomments 的 info.comments 中的一条，count 为总数。
 */
public class UserComments {

	private String tid;
	private String fid;
	private String subject;
	private String content;
	private String postdate;
	/**
	 * The total is repeated on each item, so any element can supply it.
	 */
	private String count;

	public UserComments() {
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostdate() {
		return postdate;
	}

	public void setPostdate(String postdate) {
		this.postdate = postdate;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
