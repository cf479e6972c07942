/*
 * Sends a multipart/form-data POST built by hand on HttpURLConnection and reports whether the
 * server accepted it. The body is written in order: one part per non-null parameter, an optional
 * file part, then the closing boundary. The response code is read only after the stream is closed.
 * A 200 response is read whole and judged by ParseJson.canGetData.
 */
package com.renlavex.fm.media.util;

import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 上传：每个参数一个文本段，文件为 "icon" 段（image/jpeg）。
 */
public class HttpFileUpTool {

	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 上传到 url；服务器回答 200 且 errCode 为 "0" 时返回 true。值为 null 的参数不发送。
	 */
	public static boolean post(String url, Map<String, String> params,
			File file) throws IOException {
		// A random UUID as the boundary makes a clash with the part contents very unlikely.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			// Allows 10 s to connect and 60 s between reads, leaving room for a slow reply after a
			// large upload.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			// Opening the output stream commits the headers, so every request property must be set
			// before this line.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				if (params != null) {
					for (Map.Entry<String, String> e : params.entrySet()) {
						// Entries with a null key or value are skipped entirely, so no empty part
						// is sent.
						if (e.getKey() == null || e.getValue() == null) {
							continue;
						}
						// Each part is --boundary, its headers, a blank line, then the value and
						// CRLF. All text is UTF-8 encoded, matching the declared charset.
						out.write((PREFIX + boundary + LINE_END
								+ "Content-Disposition: form-data; name=\""
								+ e.getKey() + "\"" + LINE_END
								+ "Content-Type: text/plain; charset=UTF-8" + LINE_END
								+ LINE_END).getBytes("UTF-8"));
						out.write(e.getValue().getBytes("UTF-8"));
						out.write(LINE_END.getBytes("UTF-8"));
					}
				}
				if (file != null) {
					// The file part is always named icon and labelled image/jpeg, whatever the
					// file holds.
					out.write((PREFIX + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"icon\"; filename=\""
							+ file.getName() + "\"" + LINE_END
							+ "Content-Type: image/jpeg" + LINE_END + LINE_END)
							.getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						// Copied in 8 KB chunks, so the file is never held in memory whole.
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
				// The boundary followed by -- ends the body; every part must be written before it.
				out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
				out.flush();
			} finally {
				out.close();
			}
			// getResponseCode completes the request and waits for the reply.
			int code = conn.getResponseCode();
			Logger.d("HttpFileUpTool code :" + code);
			// Any status other than 200, even another 2xx, counts as failure, and the body is not
			// read.
			if (code != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			// Decoded only after all bytes have arrived, so multi-byte characters split across
			// reads stay intact.
			String result = new String(body.toByteArray(), "UTF-8");
			Logger.d("HttpFileUpTool result :" + result);
			return ParseJson.canGetData(result);
		} finally {
			// disconnect runs on every path, including when an IOException propagates to the
			// caller.
			conn.disconnect();
		}
	}
}
