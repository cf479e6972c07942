/*
 * Counts the stories whose ids are listed in a comma-separated string. The database lookup runs on
 * a pooled worker thread, and the count is sent back as text to a callback on the caller's thread,
 * along with the TextView to fill.
 */
package com.renlavex.fm.media.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 异步查询数据 */
public class AsynchronousQuery {

	public ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

	public interface QueryCallback {
		void queryCallback(TextView textView, String result);
	}

	public void querySql(final TextView textView, final String storyIdStr, final Context mContext, final QueryCallback queryCallback) {

		// Built on the calling thread, so the callback runs on that thread's Looper, and querySql
		// must be called from a thread that has one.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				queryCallback.queryCallback(textView, (String)msg.obj);
			}
		};

		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				List<Story> storyList = new ArrayList<Story>();
				try {
					String[] storyIds = storyIdStr.split(",");
					storyList = new StoryDaoImpl(mContext).getListByIds(storyIds);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the lookup throws, the list stays empty and "0" is sent.
				Message message = handler.obtainMessage(0, storyList.size() + "");
				handler.sendMessage(message);
			}
		});
	}
}
