package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

import com.renlavex.fm.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分享等动作的基类：把参数以表单 POST 到开放平台接口。
 */
public class BDBaseAction {

	private static final int CONNECT_TIMEOUT = 8000;
	private static final int READ_TIMEOUT = 15000;

	public BDBaseAction() {
	}

	/**
	 * 以 UTF-8 表单 POST 参数到 url，返回应答正文；失败时返回 null。
	 */
	public String httpPost(Context context, String url,
			BDRequestParameters params) {
		HttpURLConnection conn = null;
		try {
			byte[] data = (params == null ? "" : params.encodeUrl())
					.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			Logger.d("httpPost code :" + code);
			if (code != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return InteractWithServer.read(conn.getInputStream());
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
}
