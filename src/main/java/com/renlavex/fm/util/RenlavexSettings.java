/*
 * Paths and a device description are built once, when the class loads: an app folder on external
 * storage, subfolders for photos and cache, and one line of Build fields.
 */
package com.renlavex.fm.util;

import android.os.Build;
import android.os.Environment;

public class RenlavexSettings {
	
	public static final String APP_FILE_PATH = Environment.getExternalStorageDirectory() + "/bodoo";
	/**
	 * Both subfolder paths end with a slash, so file names can be appended directly.
	 */
	public static final String PHOTO_FILE_PATH = APP_FILE_PATH + "/pic/";
	public static final String CACHE_PATH = APP_FILE_PATH + "/cache/";
	
	public static final String USER_PHONE_INFO = "Build.DEVICE:" + Build.DEVICE + " Build.MODE:" + Build.MODEL
			+ " Build.VERSION.RELEASE:" + Build.VERSION.RELEASE + " Build.DISPLAY:" + Build.DISPLAY;

}
