/*
 * Holds the login cookie and persists it as a whole through SharePreferencesUtil. The Context
 * constructor copies a saved cookie field by field into the new object. save writes the current
 * object back, replacing whatever was stored.
 */
package com.renlavex.fm.bbs.model;

import android.content.Context;

import com.renlavex.fm.util.SharePreferencesUtil;

/**
 * 登录后服务器下发的会话 cookie，存于偏好文件 "MyCookie"。
 * cookieDate 为过期时间（毫秒），未保存过时 cookieName 为 null。
 */
public class MyCookie {

	private String cookieName;
	private String cookieValue;
	private String cookieDoMain;
	/**
	 * Expiry time in milliseconds; stays 0 when nothing was saved.
	 */
	private long cookieDate;

	public MyCookie() {
	}

	/** 读出保存的 cookie。 */
	public MyCookie(Context context) {
		MyCookie saved = new SharePreferencesUtil<MyCookie>().get(context,
				MyCookie.class);
		// With nothing saved, every field keeps its default: null strings and a date of 0.
		if (saved != null) {
			cookieName = saved.cookieName;
			cookieValue = saved.cookieValue;
			cookieDoMain = saved.cookieDoMain;
			cookieDate = saved.cookieDate;
		}
	}

	/** 保存为当前 cookie。 */
	public void save(Context context) {
		// The whole object is stored at once, so any field left unset is saved as null or 0.
		new SharePreferencesUtil<MyCookie>().set(context, this);
	}

	public String getCookieName() {
		return cookieName;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public String getCookieValue() {
		return cookieValue;
	}

	public void setCookieValue(String cookieValue) {
		this.cookieValue = cookieValue;
	}

	public String getCookieDoMain() {
		return cookieDoMain;
	}

	public void setCookieDoMain(String cookieDoMain) {
		this.cookieDoMain = cookieDoMain;
	}

	public long getCookieDate() {
		return cookieDate;
	}

	public void setCookieDate(long cookieDate) {
		this.cookieDate = cookieDate;
	}
}
