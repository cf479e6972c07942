/*
 * Keeps one process-wide list of open activities. Screens add and remove themselves, and exit
 * finishes them all at once. Every method that touches the list locks on the single instance.
 */
package com.renlavex.fm.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有打开的界面，退出时逐个关闭。
 */
public class MyActivityManage {

	private static MyActivityManage instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	private MyActivityManage() {
	}

	public static synchronized MyActivityManage getInstance() {
		if (instance == null) {
			instance = new MyActivityManage();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Nulls and duplicates are ignored, so adding the same screen twice leaves one entry.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public synchronized void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有界面。不结束进程：调用者之后还要停止服务、移除悬浮窗。
	 */
	public void exit() {
		List<Activity> copy;
		synchronized (this) {
			// Copies and clears the list under the lock, then finishes the activities outside it,
			// so a removeActivity call that arrives during the loop cannot change the list being
			// iterated.
			copy = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
