/*
 * One helper that callers use instead of calling dismiss directly, so the null, hidden and
 * destroyed-screen cases are handled in one place.
 */
package com.renlavex.fm.util;

import android.app.Dialog;
import android.content.DialogInterface;

public class DialogUtil {

	/**
	 * 安全关闭对话框：null 时什么也不做；Dialog 只在显示中时关闭；界面已销毁时的异常被忽略。
	 */
	public static void dissmiss(DialogInterface dialog) {
		if (dialog == null) {
			return;
		}
		try {
			if (dialog instanceof Dialog) {
				if (((Dialog) dialog).isShowing()) {
					dialog.dismiss();
				}
			} else {
				// Other DialogInterface types have no isShowing, so they are dismissed
				// unconditionally.
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
