/*
 * Static helpers for the media screens: formatting a duration text and scaling a bitmap.
 */
package com.renlavex.fm.media.util;

import android.graphics.Bitmap;

import java.util.Locale;

public class Common {

	/**
	 * 故事时长显示为 "mm:ss"：纯数字视为秒数（如 "372" 为 "06:12"），其他文字（如已是 "06:12"）原样返回，null 为 ""。
	 */
	public static String getTime(String time) {
		if (time == null) {
			return "";
		}
		String value = time.trim();
		// Only all-digit text is converted; signs, decimals or colons fall through unchanged.
		if (value.length() > 0 && value.matches("[0-9]+")) {
			long seconds = Long.parseLong(value);
			// Minutes are not capped, e.g. "3725" gives "62:05". A digit string too long for a
			// long makes parseLong throw.
			return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
		}
		return value;
	}

	/**
	 * 缩放为 width×height，null 返回 null。
	 */
	public static Bitmap createBitmapBySize(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		// Passing true smooths the scaled result. Width and height must be positive, or
		// createScaledBitmap throws.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
