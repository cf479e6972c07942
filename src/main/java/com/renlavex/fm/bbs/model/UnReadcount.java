/*
 * Holds the credit and unread-message counts from one response, both as strings.
 */
package com.renlavex.fm.bbs.model;

/**
 * message/getunreadcount 的 info：积分和未读私信数。
 */
public class UnReadcount {

	private String credit;
	/**
	 * Only unread has a setter, so it is the one value callers can change locally.
	 */
	private String unread;

	public UnReadcount() {
	}

	public String getCredit() {
		return credit;
	}


	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
}
