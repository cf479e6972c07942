/*
 * Appends the query directly after SERVER_NAME without adding a separator, so that constant must
 * already end with a separator such as '?'.
 */
package com.renlavex.fm.bbs.hunluan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接论坛/用户接口的地址：
 * SERVER_NAME + "controller=模块&action=方法"，其后按给出的顺序把每个条件作为一个参数
 * （arg0、arg1…，值经 UTF-8 URL 编码，null 记为空串）。服务器按位置读取条件。
 */
public class GetSpliceUrl {

	public String getURL(String module, String function, Object... conditions) {
		StringBuilder url = new StringBuilder(BBPWebServiceWrapper.SERVER_NAME);
		url.append("controller=").append(encode(module));
		url.append("&action=").append(encode(function));
		if (conditions != null) {
			for (int i = 0; i < conditions.length; i++) {
				Object value = conditions[i];
				// For example, getURL("user", "login", "a b", null, 3) gives SERVER_NAME +
				// "controller=user&action=login&arg0=a+b&arg1=&arg2=3".
				url.append("&arg").append(i).append('=')
						.append(encode(value == null ? "" : String.valueOf(value)));
			}
		}
		return url.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
