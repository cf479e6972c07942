/*
 * Holds one reply to a thread and fetches a page of replies. getcomments asks UrlValue for the
 * thread/getcomments response, and ParseJson turns that text into Comment objects or null. The
 * babys and attachs lists start empty, and their getters recreate them if a setter stored null, so
 * callers can iterate without null checks.
 */
package com.renlavex.fm.bbs.model;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.UrlValue;
import com.renlavex.fm.my.model.Baby;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的一条回复。babys 为作者的宝宝，attachs 为回复图片（从不为 null）；
 * count 为回复总数，由解析器写入。
 */
public class Comment {

	private String pid;
	private String tid;
	private String content;
	private String icon;
	private String author;
	private String postdate;
	private String replyfor;
	private String home;
	private String groupid;
	private String count;
	/**
	 * Created eagerly; setBabys may still store null, which getBabys replaces on the next call.
	 */
	private List<Baby> babys = new ArrayList<Baby>();
	private List<ThreadPic> attachs = new ArrayList<ThreadPic>();

	public Comment() {
	}

	/**
	 * 帖子 tid 的回复，从 start 开始取 limit 条；order 为 0 时最早的在前，1 时最新的在前。
	 * 没有更多或出错时返回 null。
	 */
	public static List<Comment> getcomments(Context context, String tid,
			String start, int limit, int type, int order) {
		// getDataAccordingUrl returns the raw response text for these arguments. parseCommentsList
		// alone decides whether the result is a list or null.
		String result = new UrlValue().getDataAccordingUrl(context, "thread",
				"getcomments", tid, start, limit, type, order);
		return new ParseJson().parseCommentsList(result);
	}

	public static List<Comment> getcomments(Context context, String tid,
			int start, int limit, int type, int order) {
		// Converts start to text, e.g. 20 becomes "20", and delegates, so both overloads send the
		// same request.
		return getcomments(context, tid, String.valueOf(start), limit, type,
				order);
	}

	public String getPid() {
		return pid;
	}


	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPostdate() {
		return postdate;
	}

	public void setPostdate(String postdate) {
		this.postdate = postdate;
	}

	public String getReplyfor() {
		return replyfor;
	}


	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<Baby> getBabys() {
		// Swaps a null list for a new empty one, so callers always get a list they can add to.
		if (babys == null) {
			babys = new ArrayList<Baby>();
		}
		return babys;
	}

	public void setBabys(List<Baby> babys) {
		this.babys = babys;
	}

	public List<ThreadPic> getAttachs() {
		if (attachs == null) {
			attachs = new ArrayList<ThreadPic>();
		}
		return attachs;
	}

	public void setAttachs(List<ThreadPic> attachs) {
		this.attachs = attachs;
	}
}
