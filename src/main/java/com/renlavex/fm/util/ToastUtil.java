/*
 * Shows short text prompts through one shared Toast that is created on first use. showTextToast
 * chooses the thread, and show builds the Toast or reuses it.
 */
package com.renlavex.fm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 只用一个 Toast，连续提示时替换文字而不排队。在非主线程调用时转到主线程显示。
 */
public class ToastUtil {

	private static Toast toast;

	public void showTextToast(Context context, final String msg) {
		if (context == null) {
			return;
		}
		// Uses the application context when there is one, so the static Toast does not hold on to
		// a single screen.
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(appContext, msg);
		} else {
			// A Toast must be made and changed on a thread with a Looper, so a call from any other
			// thread is posted to the main looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show(appContext, msg);
				}
			});
		}
	}

	private static void show(Context context, String msg) {
		// The context passed on first use stays with the Toast for the life of the process.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
}
