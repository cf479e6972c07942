/*
 * Instance helpers for the forum screens: showing a toast, checking network and SD card, and
 * reading the saved reply order.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.util.AttributeUtil;
import com.renlavex.fm.util.ToastUtil;

public class PublicMethod {

	/**
	 * 提示文字（可在非主线程调用）
	 */
	public void showTextToast(Context context, String msg) {
		new ToastUtil().showTextToast(context, msg);
	}

	public boolean hasInternetConnection(Context context) {
		// A BaseActivity answers with its own isConnected; any other context asks
		// ConnectivityManager directly.
		if (context instanceof BaseActivity) {
			return ((BaseActivity) context).isConnected();
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, NetworkInfo is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public boolean hasSdcard() {
		return Tools.sdCardIsExsit();
	}

	/**
	 * 保存的回复排序（Config.saveSetting）：0 最先回复（默认），1 最新回复。
	 */
	public int setOrder(Context context) {
		boolean first = AttributeUtil.getShareDate(context, Config.BBS_SETTING,
				Config.BBS_COMMONT_ORDER, Boolean.TRUE);
		// The stored flag defaults to true, so a setting that was never saved maps to 0; false
		// maps to 1.
		return first ? 0 : 1;
	}
}
