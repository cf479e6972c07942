/*
 * One row of a forum's thread list, plus the static fetches for the forum list, the sticky list
 * and a user's threads. Each fetch asks UrlValue for the raw response text and hands it to a
 * ParseJson method. The fetches differ in how they report failure, as noted on each. Flags such as
 * topped, digest and locked stay strings, so callers compare text, not booleans.
 */
package com.renlavex.fm.bbs.model;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.UrlValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块帖子列表中的一条。字段名即服务器 JSON 的键，全部为字符串。
 */
public class Threads {

	/**
	 * Field names must match the server's JSON keys exactly, since values are filled in by name.
	 */
	private String tid;
	private String fid;
	private String subject;
	private String author;
	private String icon;
	private String postdate;
	private String replies;
	private String topped;
	private String digest;
	private String locked;
	private String ifupload;
	private String groupid;
	private String memberid;
	private String channel;

	public Threads() {
	}

	/**
	 * 版块的普通帖子，从 start 开始取 limit 条；start 为 "0" 时（第一页）置顶帖排在前面。
	 * 出错时返回 null，空列表表示没有更多。
	 */
	public static List<Threads> getForumOrdinaryList(Context context,
			String fid, String start, int limit, int type, String typeId) {
		String result = new UrlValue().getDataAccordingUrl(context, "thread",
				"getthreads", fid, start, limit, type, typeId);
		// Only the exact string "0" marks the first page. "00" or " 0" count as later pages, as
		// does "20", which gives page 1.
		int page = "0".equals(start) ? 0 : 1;
		// The page flag tells the parser whether to place sticky threads first.
		return new ParseJson().parseForumOrdinaryList(result, page);
	}

	/**
	 * 版块的置顶帖，取不到时为空列表（不为 null）。
	 */
	public static List<Threads> getTopThreads(Context context, String fid) {
		String result = new UrlValue().getDataAccordingUrl(context, "thread",
				"gettopthreads", fid);
		List<Threads> list = new ParseJson().parseStickyTopics(result);
		// A null from the parser becomes an empty list, so a failure and having no sticky threads
		// look the same to callers.
		if (list == null) {
			list = new ArrayList<Threads>();
		}
		return list;
	}

	/**
	 * 用户发表的主题，从 start 开始取 limit 条；出错时返回 null。
	 */
	public static List<Theme> getUserThreads(Context context, String uid,
			int start, int limit, int type) {
		String result = new UrlValue().getDataAccordingUrl(context, "thread",
				"getuserthreads", uid, start, limit, type);
		// Returns Theme items, not Threads, because the user's list has its own fields such as
		// cnt.
		return new ParseJson().parseThemes(result);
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPostdate() {
		return postdate;
	}

	public void setPostdate(String postdate) {
		this.postdate = postdate;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getTopped() {
		return topped;
	}


	public String getDigest() {
		return digest;
	}


	public String getLocked() {
		return locked;
	}


	public String getIfupload() {
		return ifupload;
	}


	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getMemberid() {
		return memberid;
	}


	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
