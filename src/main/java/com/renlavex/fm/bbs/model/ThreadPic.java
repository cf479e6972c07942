/*
 * Holds a picture's thumbnail and full-size addresses. Both fields are read-only, with getters
 * only.
 */
package com.renlavex.fm.bbs.model;

/**
 * 帖子或回复的图片：miniurl 为缩略图，url 为原图。
 */
public class ThreadPic {

	private String miniurl;
	private String url;

	public ThreadPic() {
	}

	public String getMiniurl() {
		return miniurl;
	}


	public String getUrl() {
		return url;
	}

}
