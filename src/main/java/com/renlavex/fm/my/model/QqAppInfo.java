package com.renlavex.fm.my.model;

/**
 * 获取AppId, AppKey
 */
public class QqAppInfo {

	/**
	 * Public fields without accessors; both stay null until assigned.
	 */
	public String qq_appId; //AppID
	public String qq_Key;//AppKey
}
