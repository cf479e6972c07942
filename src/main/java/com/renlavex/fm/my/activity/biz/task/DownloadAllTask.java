package com.renlavex.fm.my.activity.biz.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ListView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.StoryInsert;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.my.activity.biz.DownloadBiz;
import com.renlavex.fm.news.activity.adapter.StoryAdapter;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.util.DialogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 下载全部故事Task
 */
public class DownloadAllTask extends AsyncTask<List<Story>, Integer, List<Story>> {

	ProgressDialog progressDialog;
	Context mContext;
	List<Story> mStoryList;
	ImageView mIvDwonload;
	ListView mLv;
	ImageLoader mImageLoader;
	
	/**
	 * Only sizes the dialog; the stories actually downloaded are those passed to execute(), so
	 * both should be the same list.
	 */
	public DownloadAllTask(Context context, List<Story> storyList, ImageView ivDwonload, ListView lv, ImageLoader imageLoader) {
		this.mContext = context;
		this.mStoryList = storyList;
		this.mIvDwonload = ivDwonload;
		this.mLv = lv;
		this.mImageLoader = imageLoader;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMax(mStoryList.size());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载歌曲");
		progressDialog.setMessage("共有" + mStoryList.size() + "个故事在下载,完成后可在我的故事中收听");
		// The back key cancels the whole task, but touches outside the dialog do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				DownloadAllTask.this.cancel(true);
			}
		});
		if (progressDialog != null) {
			progressDialog.show();
		}
	}
	
	/**
	 * Runs only if the task was not cancelled; shows the list doInBackground returned, now holding
	 * download paths. The icon shows all downloaded only when no download failed.
	 */
	@Override
	protected void onPostExecute(List<Story> storyList) {
		DialogUtil.dissmiss(progressDialog);
		StoryAdapter mStoryAdapter = new StoryAdapter(mContext, storyList, mImageLoader, false);
		mLv.setAdapter(mStoryAdapter);
		if (!downloadFailed) {
			mIvDwonload.setImageResource(R.drawable.ic_story_downloaded);
		}
	}
	/**
	 * Called instead of onPostExecute after cancel(), so the download icon keeps its old image.
	 */
	@Override
	protected void onCancelled(List<Story> result) {
		super.onCancelled(result);
		StoryAdapter mStoryAdapter = new StoryAdapter(mContext, result, mImageLoader, false);
		mLv.setAdapter(mStoryAdapter);
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		// Each publishProgress moves the bar one step whatever index is sent, so the bar reaches
		// setMax after the last story.
		progressDialog.incrementProgressBy(1);
		super.onProgressUpdate(values);
	}
	
	int downloadIndex = 0;
	boolean downloadFailed = false;
	@Override
	protected List<Story> doInBackground(List<Story>... params) {
		List<Story> storyList = params[0];
		// A cancel (the back key) lets the story in progress finish and starts no further one.
		for (int i = 0; i < storyList.size() && !isCancelled(); i++) {
			Story story = storyList.get(i);
			// Stories are fetched, saved and recorded strictly one after another; progress is
			// published only after a story's record is written, or when its download failed, which
			// is neither saved nor recorded.
			String downloadPath = new DownloadBiz().downloadFile(story.getMediaPath());
			if (downloadPath == null) {
				downloadFailed = true;
				publishProgress(i);
				continue;
			}
	    	story.setDownloadPath(downloadPath);
	    	
	    	StoryDaoImpl dao = new StoryDaoImpl(mContext);
	    	dao.update(story);
	    	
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
			publishProgress(i);
		}
		return storyList;
	}
}
