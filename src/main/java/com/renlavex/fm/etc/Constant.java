/*
 * Builds the app's folder paths on external storage, each one nested inside the one before.
 */
package com.renlavex.fm.etc;

import android.os.Environment;

public class Constant {
	
	static public final String PATH_COMPANY = Environment.getExternalStorageDirectory() + "/bodoo";
	
	static public final String PATH_APP = PATH_COMPANY + "/babyfm";
	
	static public final String PATH_MEDIA = PATH_APP + "/media";
	
}
