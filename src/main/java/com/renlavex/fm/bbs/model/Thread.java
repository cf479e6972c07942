/*
 * A single static request that marks new replies to the user's own thread as read. Its name
 * shadows java.lang.Thread everywhere in this package.
 */
package com.renlavex.fm.bbs.model;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.ParseJson;
import com.renlavex.fm.bbs.hunluan.UrlValue;

/**
 * 帖子相关的操作。注意：本包内简单名 Thread 指本类，启动线程须写 java.lang.Thread。
 */
public class Thread {

	/**
	 * 告诉服务器已看过自己主题 tid 的新回复（清零 cnt）。成功返回 true。
	 */
	public static boolean getReadComments(Context context, String tid) {
		String result = new UrlValue().getDataAccordingUrl(context, "thread",
				"readcomments", tid);
		// True only when the response passes canGetData; any failure, including no response, just
		// gives false.
		return ParseJson.canGetData(result);
	}
}
