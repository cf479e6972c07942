/*
 * Wraps Tools.getVersionName for a stored context, so callers get a version string that is never
 * null.
 */
package com.renlavex.fm.etc;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.Tools;

/**
 * 应用信息
 */
public class MyAppInfo {

	private Context mContext;

	public MyAppInfo(Context context) {
		this.mContext = context;
	}

	/**
	 * 版本名，取不到时为 ""。
	 */
	public String getVersionName() {
		String version = Tools.getVersionName(mContext);
		// A null version becomes "", so callers can concatenate or display it without checks.
		return version == null ? "" : version;
	}
}
