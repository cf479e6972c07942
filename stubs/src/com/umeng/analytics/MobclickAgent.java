/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), an outside statistics
 * service whose old API is not served: only the members the app calls. Nothing is sent anywhere;
 * each call is logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
		Log.d(TAG, "onEventDuration " + eventId + " " + duration);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}
}
