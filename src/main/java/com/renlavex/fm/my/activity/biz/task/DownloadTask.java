/*
 * Downloads one story's media in the background and records the result on the UI thread.
 * onPreExecute shows a toast, doInBackground hands the first execute argument to DownloadBiz and
 * returns the resulting path, and onPostExecute receives that path. On success it logs two
 * analytics events, saves the path on the story, switches the icon, and adds an entry through
 * StoryInsert.
 */
package com.renlavex.fm.my.activity.biz.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.StoryInsert;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.my.activity.biz.DownloadBiz;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 下载故事Task
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

	Context mContext;
	Story mStory;
	ImageView mIvDwonload;
	
	public DownloadTask(Context context, Story story, ImageView ivDwonload) {
		this.mContext = context;
		this.mStory = story;
		this.mIvDwonload = ivDwonload;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		new ToastUtil().showTextToast(mContext, "正在下载，请稍候……");
	}
	
	@Override
	protected void onPostExecute(String downloadPath) {
		// A null path ends the task silently: no event is logged, nothing is written, the icon
		// keeps its old image and no failure toast is shown.
		if(downloadPath != null) {
			//MobClick数据统计
			MobclickAgent.onEvent(mContext, "Download_Music");
			
			MobclickAgent.onEvent(mContext, "Load_Story", mStory.getName());
			
			StoryDaoImpl dao = new StoryDaoImpl(mContext);
			// The path must be set before update so that the saved row carries it.
			mStory.setDownloadPath(downloadPath);
			dao.update(mStory);
			if(mIvDwonload != null) {
				mIvDwonload.setImageResource(R.drawable.ic_story_downloaded);
			}
			
			LoadStoryAdapter mld_story=new LoadStoryAdapter(mContext);
			// The adapter is opened before the insert and closed right after, so each run uses and
			// releases its own instance.
			mld_story.openReadable();
			StoryInsert.storyInsert(
					mStory.getName(),
					mStory.getTime(),
					mStory.getPicPath(),
	    			mStory.getBookname(), 
	    			"true", 
	    			mStory.getMediaPath(), 
	    			mStory.getMediaPath(),
	    			mStory.getStoryid(), 
	    			mld_story, 
	    			"0");
			mld_story.close();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is read; any further execute arguments are ignored.
		String downloadPath = new DownloadBiz().downloadFile(params[0]);
    	return downloadPath;
	}
}
