/*
 * Delegates to BBPWebService.postForm with params.encodeUrl() as the body; null params send an
 * empty body.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

/**
 * 分享等动作的基类：把参数以表单 POST 到开放平台接口。
 */
public class BDBaseAction {

	public BDBaseAction() {
	}

	/**
	 * 以 UTF-8 表单 POST 参数到 url，返回应答正文；失败时返回 null。
	 */
	public String httpPost(Context context, String url,
			BDRequestParameters params) {
		return BBPWebService.postForm(url, params == null ? "" : params.encodeUrl());
	}
}
