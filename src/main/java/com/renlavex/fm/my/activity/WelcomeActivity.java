/*
 * Shows the splash layout, and after two seconds runs gotoMain on the main thread. On the first
 * launch, gotoMain copies every local story record into the story database; it then opens
 * NewsActivity and closes itself. The first-launch flag is read and cleared through Commons before
 * the copy starts, while the private setShared and getShared use the "app_state" preferences.
 */
package com.renlavex.fm.my.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.Commons;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.media.model.LoadStory;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.news.activity.NewsActivity;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity{
	private Context mContext = null;
	private Commons commons = new Commons();
	private final int SUCCESS_UPGRADE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		mContext= WelcomeActivity.this;

		// The Runnable is posted directly to the queue, so it bypasses handleMessage;
		// SUCCESS_UPGRADE reaches gotoMain only when a message with that code is sent.
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gotoMain();
			}
		}, 2000);

	}

	protected void gotoMain(){
		
		//获取首次打开信息
		boolean isFirst = commons.getShared(mContext);
		if (isFirst) {
			//修改首次打开信息，避免多次插入
			commons.setShared(mContext, false);
			//读取本地故事数据，并将其加入story数据库中
			LoadStoryAdapter storyAdapter = new LoadStoryAdapter(mContext);
			storyAdapter.openReadable();
			LoadStory[] loadStoryArray = storyAdapter.showAllData();
			StoryDaoImpl dao = new StoryDaoImpl(mContext);
			if (loadStoryArray != null && loadStoryArray.length > 0) {
				for(int i=0;i<loadStoryArray.length;i++) {
					Story story = new Story();
					story.setName(loadStoryArray[i].title.toString());
					story.setDownloadPath(Environment.getExternalStorageDirectory() + "/myStoryImg/" + loadStoryArray[i].title + ".mp3");
					story.setPicPath("file://" + loadStoryArray[i].path.toString());
					story.setTime(loadStoryArray[i].time.toString());
					story.setBookname(loadStoryArray[i].album.toString());
					dao.insert(story);
					}
				}
			}
		MobclickAgent.onEvent(mContext, "Click_MainBottom", "主页");
		// If NewsActivity is already in the task, CLEAR_TOP closes the activities above it.
		startActivity(new Intent(getApplicationContext(),
				NewsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
	
	/**
	 * 保存首次打开状态信息
	 */
	private void setShared(boolean isFirst){
		SharedPreferences sp = getSharedPreferences("app_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_first", isFirst);
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.commit();
	}

	/**
	 * 获取首次打开状态信息
	 */
	private void getShared(){
		SharedPreferences sp = getSharedPreferences("app_state", Context.MODE_PRIVATE);
		sp.getBoolean("is_first", true);
	}
	
	Handler mMainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_UPGRADE:
				gotoMain();
				break;
			default:
				break;
			}
		};
	};

}
