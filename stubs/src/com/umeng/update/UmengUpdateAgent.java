/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), an outside app-update
 * service that no package registry serves: only the members the app calls. It never checks for
 * updates and never prompts; each call is logged.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	private static boolean updateOnlyWifi = true;
	private static boolean updateAutoPopup = true;

	public static void update(Context context) {
		Log.d(TAG, "update: no update service (onlyWifi=" + updateOnlyWifi + ", autoPopup=" + updateAutoPopup + ")");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}
}
