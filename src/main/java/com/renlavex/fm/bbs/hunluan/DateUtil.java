/*
 * Creates a new SimpleDateFormat on each call, so calls from different threads share no formatter;
 * Locale.US keeps the digits ASCII.
 */
package com.renlavex.fm.bbs.hunluan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * 今天的日期，格式 yyyy-MM-dd
	 */
	public static String getFormateCreatedDate3() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
