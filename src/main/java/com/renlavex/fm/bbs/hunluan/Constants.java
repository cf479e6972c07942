/*
 * A single shared constant, so every caller compares against the same login type string.
 */
package com.renlavex.fm.bbs.hunluan;

public class Constants {

	/** 第三方登录类型：QQ（ShareAction 以此保存 qq_token 等） */
	public static final String type_qq = "qq";
}
