/*
 * Builds request URLs with GetSpliceUrl from a module, a function and conditions, and logs each
 * URL. getDataAccordingUrl also fetches the URL with the context's cookies and returns the raw
 * reply, while getAvatorUpload only returns the URL.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.util.Log;

import com.renlavex.fm.bbs.model.MyCookie;

public class UrlValue {
	private final String TAG = "GetUrlValue";

	/**
	 * 根据URL获取返回值数据
	 */
	public String getDataAccordingUrl(Context mContext, String module,
			String function, Object... conditions) {
		String url = new GetSpliceUrl().getURL(module, function, conditions);
		Log.d(TAG, "url :" + url);
		// The reply string is logged in full and returned unparsed.
		String resultJson = new InteractWithServer().getJsonObj(url,new MyCookie(mContext));
		Log.d(TAG, "result :" + resultJson);
		return resultJson;
	}

	public String getAvatorUpload(String module, String function,
			Object... conditions) {
		String url = new GetSpliceUrl().getURL(module, function, conditions);
		Log.d(TAG, "url :" + url);
		return url;
	}
}
