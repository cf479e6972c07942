/*
 * Keeps parameters in a LinkedHashMap, so encodeUrl emits them in insertion order. Putting an
 * existing key again replaces its value but keeps its first position.
 */
package com.renlavex.fm.bbs.hunluan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BDBaseAction.httpPost 的表单参数，按放入的顺序发送。
 */
public class BDRequestParameters {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public BDRequestParameters() {
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/** UTF-8 URL 编码的 a=1&b=2 形式；值为 null 的参数不发送。 */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() == null || e.getValue() == null) {
				continue;
			}
			// Separators go only between pairs. For example, a=1, b=null and c="é" give
			// "a=1&c=%C3%A9".
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException ex) {
				sb.append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}
}
