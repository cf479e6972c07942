/*
 * Downloads one story's media in the background and then records the result on the UI thread. The
 * path from doInBackground reaches onPostExecute. There it re-reads the story from StoryDaoImpl by
 * its id and stores the path on that fresh copy rather than on mStory. It then marks the button's
 * background as downloaded and adds an entry through StoryInsert. A null path skips all of this.
 */
package com.renlavex.fm.my.activity.biz.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.StoryInsert;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.my.activity.biz.DownloadBiz;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.util.ToastUtil;

/**
 * 下载故事Task
 */
public class DownloadTaskOld extends AsyncTask<String, Integer, String> {
	Context mContext;
	Story mStory;
	Button mIvDwonload;
	
	public DownloadTaskOld(Context context, Story story, Button ivDwonload) {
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
		if(downloadPath != null) {
			String[] storyIds = new String[] {mStory.getStoryid()};
			StoryDaoImpl dao = new StoryDaoImpl(mContext);
			// Expects at least one stored story with this id; only the first match is updated.
			Story story = dao.getListByWebIds(storyIds).get(0); 
			story.setDownloadPath(downloadPath);
			dao.update(story);
			// No null check here, unlike the icon in DownloadTask, so the caller must pass a
			// non-null Button.
			mIvDwonload.setBackgroundResource(R.drawable.ic_play_download_checked);
			
			LoadStoryAdapter mld_story=new LoadStoryAdapter(mContext);
			mld_story.openReadable();
			StoryInsert.storyInsert(
					story.getName(),
					story.getTime(),
					story.getPicPath(),
	    			story.getBookname(), 
	    			"true", 
	    			story.getMediaPath(), 
	    			story.getMediaPath(),
	    			story.getStoryid(), 
	    			mld_story, 
	    			"0");
			mld_story.close();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String downloadPath = new DownloadBiz().downloadFile(params[0]);
    	return downloadPath;
	}
}
