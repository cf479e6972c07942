/*
 * Sends every debug line under one fixed tag; String.valueOf turns a null message into the text
 * null instead of failing.
 */
package com.renlavex.fm.util;

import android.util.Log;

/**
 * 调试日志。DEBUG 为 false 时不输出。
 */
public class Logger {

	private static final String TAG = "babystory";

	public static boolean DEBUG = true;

	public static void d(String msg) {
		if (DEBUG) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
}
