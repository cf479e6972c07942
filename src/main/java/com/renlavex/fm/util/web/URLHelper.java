/*
 * Performs blocking HTTP GETs over HttpURLConnection. One method reads the whole body into a
 * string and the other streams it into a file. Both go through open for the shared timeouts and
 * the no-cache setting, and both call close in finally, so the streams and the connection are
 * released on every path. Neither method throws: a failure is logged and shows up as null or
 * false, so callers must check the result. Because they block, they must run off the Android main
 * thread.
 */
package com.renlavex.fm.util.web;

import com.renlavex.fm.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP GET：取文本、下载文件。
 */
public class URLHelper {

	/** 连接与读取的超时都在界面的 10 秒检查之内 */
	private static final int CONNECT_TIMEOUT = 4000;
	/**
	 * Read timeout for text replies; downloads use FILE_READ_TIMEOUT, which is three times as
	 * long.
	 */
	private static final int READ_TIMEOUT = 5000;
	private static final int FILE_READ_TIMEOUT = 15000;

	/**
	 * GET url，返回 UTF-8 正文；任何失败（含非 200）返回 null。
	 */
	public static String getResultByUrl(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = open(url, READ_TIMEOUT);
			// getResponseCode is what sends the request and waits for the status line, so the
			// connect and read timeouts already apply here.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.d("getResultByUrl code :" + conn.getResponseCode());
				return null;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
			// character split across two reads is not broken.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * 下载 url 到 localPath（自动建立上级目录）。只有完整下载时返回 true，否则删除残缺文件。
	 */
	public static boolean getFileByUrl(String url, String localPath) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File file = new File(localPath);
		boolean whole = false;
		try {
			conn = open(url, FILE_READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.d("getFileByUrl code :" + conn.getResponseCode());
				return false;
			}
			// getContentLength is -1 when the server sends no length, for example in a chunked
			// reply; a read that runs to the end then counts as whole.
			long length = conn.getContentLength();
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = conn.getInputStream();
			// FileOutputStream truncates any file already at localPath, so a new download replaces
			// it.
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
			}
			out.flush();
			// With a length of 2048 and only 1500 bytes read before the stream ended, whole stays
			// false, and the finally block deletes the partial file.
			whole = length < 0 || total == length;
			Logger.d("getFileByUrl " + total + "/" + length);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			close(in);
			// close swallows its own IOException, so a failing close of in cannot skip the close
			// of out.
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on every exit, including the early return on a non-200 code and any exception,
			// so in those cases the file at localPath is deleted even if it existed before this
			// call.
			if (!whole) {
				file.delete();
			}
		}
		return whole;
	}

	private static HttpURLConnection open(String url, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(readTimeout);
		// Caches are off, so every call asks the server again.
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Called from finally blocks, so it logs a close failure instead of throwing and hiding the
	 * method's result.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
