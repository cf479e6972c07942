/*
 * A private message, plus two fetches. getMsg parses one page of the inbox. getSendMsg sends a
 * message and reduces the reply to null on success or to an error text for the user.
 */
package com.renlavex.fm.bbs.model;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.UrlValue;

import java.util.List;

/**
 * 私信。count、unread 为总数与未读数，由解析器写入每一条。
 */
public class Message {

	private String id;
	private String title;
	private String sender;
	private String face;
	private String content;
	private String createdtime;
	/**
	 * count and unread repeat the totals on every item, so any element can supply them.
	 */
	private String count;
	private String unread;

	public Message() {
	}

	/**
	 * 第 page 页（从 1 开始）的私信；没有更多或出错时返回 null。
	 */
	public static List<Message> getMsg(Context context, int page) {
		// page goes into the request unchanged; no adjustment between 0- and 1-based numbering is
		// made here.
		String result = new UrlValue().getDataAccordingUrl(context, "message",
				"getmsg", page);
		return new ParseJson().parseAllMsg(result);
	}

	/**
	 * 给昵称为 nickname 的用户发私信。成功返回 null，否则返回错误提示。
	 */
	public static String getSendMsg(Context context, String nickname,
			String type, String subject, String content) {
		String result = new UrlValue().getDataAccordingUrl(context, "message",
				"send", nickname, type, subject, content);
		// A null response means no text came back at all, so a generic network message is returned
		// without parsing.
		if (result == null) {
			return "网络不给力，请稍后再试";
		}
		// canGetDataString gives null for success and otherwise the error text, which becomes this
		// method's result.
		return ParseJson.canGetDataString(result);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}


	public String getFace() {
		return face;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedtime() {
		return createdtime;
	}


	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}
}
