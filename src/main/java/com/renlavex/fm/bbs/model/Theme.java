/*
 * Plain holder for one thread in the current user's list, with every value kept as a string.
 */
package com.renlavex.fm.bbs.model;

/**
 * 我发表的主题：thread/getuserthreads 的 info.threads 中的一条。
 * cnt 为他人新回复数，count 为主题总数（由解析器写入）。
 */
public class Theme {

	private String tid;
	private String subject;
	/**
	 * Read-only here: it has a getter but no setter.
	 */
	private String cnt;
	private String replies;
	private String postdate;
	/**
	 * The total is copied onto each item, so any element can supply it.
	 */
	private String count;

	public Theme() {
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCnt() {
		return cnt;
	}


	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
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
