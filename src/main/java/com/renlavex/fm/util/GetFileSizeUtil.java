/*
 * Measures the disk space of a file or folder tree, and turns a byte count into short text with
 * two decimals. One shared instance is created lazily and holds no state, so the two methods can
 * be called in any order.
 */
package com.renlavex.fm.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算文件或文件夹的大小。
 */
public class GetFileSizeUtil {

	private static GetFileSizeUtil instance;

	private GetFileSizeUtil() {
	}

	/**
	 * synchronized so that two threads racing on first use cannot create two instances.
	 */
	public static synchronized GetFileSizeUtil getInstance() {
		if (instance == null) {
			instance = new GetFileSizeUtil();
		}
		return instance;
	}

	/**
	 * 文件返回其长度，文件夹返回其中所有文件长度之和，不存在时返回 0。
	 */
	public long getFileSize(File file) throws Exception {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null when the folder cannot be read, and such a folder then counts as 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 字节数转为 B、K、M、G 表示，例如 1536 为 "1.50K"。
	 */
	public String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString;
		// The limits are 1024 to the first, second and third power: 1048576 bytes prints as 1.00M,
		// and one byte less prints as 1024.00K after two-decimal rounding.
		if (fileS < 1024) {
			fileSizeString = fileS + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
