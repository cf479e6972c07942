/*
 * Models a thread's detail and carries the requests that read, reply to and post threads. Reply
 * and post both build a URL with GetSpliceUrl and go through send. send picks a multipart upload
 * when a non-empty photo file exists and a plain request otherwise, attaching the saved cookie
 * either way. Their results share one convention: null means success and any string is shown to
 * the user. Post also passes the review code "317" through.
 */
package com.renlavex.fm.bbs.model;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.GetSpliceUrl;
import com.renlavex.fm.bbs.hunluan.HttpPostPic;
import com.renlavex.fm.bbs.hunluan.InteractWithServer;
import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.UrlValue;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情（thread/getthread 的整个 info），以及回帖、发帖。
 */
public class MyThread {

	/**
	 * Returned when send yields null, meaning no response text arrived.
	 */
	private static final String NET_ERROR = "网络不给力，请稍后再试";

	private String tid;
	private String fid;
	private String subject;
	private String content;
	private String author;
	private String icon;
	private String postdate;
	private String replies;
	private String like;
	private String home;
	private String groupid;
	private List<Baby> babys = new ArrayList<Baby>();
	private List<ThreadPic> attachs = new ArrayList<ThreadPic>();

	public MyThread() {
	}

	/**
	 * [0] 为只含一条的 List&lt;MyThread&gt;，[1] 为帖子图片 List&lt;ThreadPic&gt;；出错时返回 null。
	 */
	public static Object[] getThreadContent(Context context, String tid) {
		String result = new UrlValue().getDataAccordingUrl(context, "thread",
				"getthread", tid);
		// Callers cast each slot of the array, so its layout must stay in step with
		// parseThreadContents.
		return ParseJson.parseThreadContents(result);
	}

	/**
	 * 回复帖子 tid（pid 为 "0" 时回复主题，否则回复该条回复）。content 已由调用者 URL 编码。
	 * 有图片时以 multipart（字段 icon）上传。成功返回 null，否则返回错误提示。
	 */
	public static String getThreadReply(Context context, File photo,
			int width, int height, String tid, String title, String content,
			String pid) {
		// Every argument, including the photo's width and height, travels in the URL; only the
		// photo itself goes in the body.
		String url = new GetSpliceUrl().getURL("thread", "reply", tid, title,
				content, pid, width, height);
		// Chooses an upload or a plain request depending on whether the photo file has content.
		String result = send(context, url, photo);
		if (result == null) {
			return NET_ERROR;
		}
		// canGetDataString gives null on success, otherwise the error text.
		return ParseJson.canGetDataString(result);
	}

	/**
	 * 在版块 fid 发表主题。有图片时以 multipart（字段 icon）上传。
	 * 成功返回 null；需审核时返回 "317"；其他情况返回错误提示。
	 */
	public static String getThreadPost(Context context, File file, String fid,
			String title, String content, String tags, int a, int b, int c,
			int d, int e, int typeId) {
		String url = new GetSpliceUrl().getURL("thread", "post", fid, title,
				content, tags, a, b, c, d, e, typeId);
		String result = send(context, url, file);
		if (result == null) {
			return NET_ERROR;
		}
		// Success is checked first, so a normal response never reaches the JSON inspection below.
		if (ParseJson.canGetData(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			String errCode = json.optString("errCode");
			// 317 is returned as the bare code so the caller can tell a post awaiting review apart
			// from a real error.
			if ("317".equals(errCode)) {
				return errCode;
			}
			String errMessage = json.optString("errMessage");
			// An empty errMessage falls back to a generic text with the code, e.g. errCode "500"
			// gives 发送失败（500）.
			return errMessage.length() > 0 ? errMessage : "发送失败（" + errCode + "）";
		} catch (JSONException ex) {
			ex.printStackTrace();
			// A body that is not valid JSON is reported the same way as a network failure.
			return NET_ERROR;
		}
	}

	/** 没有图片时 GET，有图片时用 HttpPostPic 带 cookie 上传；返回 JSON 文本或 null。 */
	private static String send(Context context, String url, File photo) {
		// Loaded on every send, so the most recently saved cookie is used.
		MyCookie cookie = new MyCookie(context);
		// A missing, non-regular or zero-byte file falls back to the plain request, so an empty
		// photo is never uploaded.
		if (photo != null && photo.isFile() && photo.length() > 0) {
			Logger.d("post with picture :" + photo.getPath());
			return new HttpPostPic().post(url, null, photo, cookie);
		}
		return new InteractWithServer().getJsonObj(url, cookie);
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

	public String getLike() {
		return like;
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

	public List<Baby> getBabys() {
		// Swaps a null list for a new empty one, so callers always get a list.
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
