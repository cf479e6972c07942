/*
 * Both entry points share request. getJsonObj sends a stored MyCookie when matches accepts it.
 * getJsonObjWithCookie sends no cookie and, on a 200 reply, stores the first Set-Cookie cookie
 * through MyCookie.save. read, which BBPWebService.postForm also uses, decodes the body as UTF-8,
 * and the connection is always disconnected in finally.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

import com.renlavex.fm.bbs.model.MyCookie;
import com.renlavex.fm.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 向论坛/用户接口发 GET 请求，返回 JSON 文本（取第一个 '{' 到最后一个 '}'），失败时返回 null。
 */
public class InteractWithServer {

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 8000;
	/** 服务器没给过期时间时 cookie 保留的时长 */
	private static final long SESSION_KEEP = 30L * 24 * 3600 * 1000;

	/**
	 * 带上保存的会话 cookie 请求 url。
	 */
	public String getJsonObj(String url, MyCookie mCookie) {
		return request(url, mCookie, null);
	}

	/**
	 * 登录请求：把服务器下发的 cookie 保存为 MyCookie。
	 */
	public String getJsonObjWithCookie(String url, Context context) {
		return request(url, null, context);
	}

	private String request(String urlString, MyCookie mCookie, Context saveTo) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			// Only a single name=value pair is sent.
			if (mCookie != null && matches(mCookie, url.getHost())) {
				conn.setRequestProperty("Cookie", mCookie.getCookieName() + "="
						+ mCookie.getCookieValue());
			}
			int code = conn.getResponseCode();
			Logger.d("InteractWithServer code :" + code);
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The cookie is saved only after a 200 reply.
			if (saveTo != null) {
				saveCookie(conn, url.getHost(), saveTo);
			}
			String result = read(conn.getInputStream());
			int start = result.indexOf("{");
			int end = result.lastIndexOf("}");
			// 返回内容中没有JSON对象
			if (start < 0 || end < start) {
				return null;
			}
			return result.substring(start, end + 1);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/** cookie 存在、未过期且属于该主机时才发送。 */
	private static boolean matches(MyCookie c, String host) {
		if (c.getCookieName() == null || c.getCookieValue() == null) {
			return false;
		}
		// A date of 0 or less means no known expiry, and the cookie is still sent.
		if (c.getCookieDate() > 0 && c.getCookieDate() < System.currentTimeMillis()) {
			return false;
		}
		String domain = c.getCookieDoMain();
		if (domain == null || domain.length() == 0) {
			return true;
		}
		// A leading dot is stripped. For example, domain ".d" matches host "d" and "w.d" but not
		// "wd", because the suffix check requires the dot.
		if (domain.startsWith(".")) {
			domain = domain.substring(1);
		}
		return host.equalsIgnoreCase(domain)
				|| host.toLowerCase().endsWith("." + domain.toLowerCase());
	}

	private static void saveCookie(HttpURLConnection conn, String host,
			Context context) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields()
				.entrySet()) {
			if (header.getKey() == null
					|| !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String value : header.getValue()) {
				List<HttpCookie> cookies;
				try {
					cookies = HttpCookie.parse(value);
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (HttpCookie hc : cookies) {
					MyCookie c = new MyCookie();
					c.setCookieName(hc.getName());
					c.setCookieValue(hc.getValue());
					// A cookie without a Domain attribute is tied to the request host.
					c.setCookieDoMain(hc.getDomain() != null ? hc.getDomain() : host);
					long maxAge = hc.getMaxAge();
					// maxAge is in seconds: 3600 gives now + 3,600,000 ms. HttpCookie reports -1
					// when Max-Age is absent, which falls back to SESSION_KEEP.
					c.setCookieDate(System.currentTimeMillis()
							+ (maxAge >= 0 ? maxAge * 1000 : SESSION_KEEP));
					c.save(context);
					Logger.d("cookie saved :" + c.getCookieName());
					// Only the first parsed cookie is saved; the rest of the headers are ignored.
					return;
				}
			}
		}
	}

	/**
	 * Closes the stream in finally, so callers must not reuse it.
	 */
	static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The whole buffer is decoded at once, so multi-byte characters split across 4096-byte
			// reads still decode correctly.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
