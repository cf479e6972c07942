/*
 * Binds a Story to a list row showing its cover, book and story names, and time, plus a selection
 * checkbox, a download button and an add-to-list button. The three-argument setView is the case
 * without selection. Callers pass a recycled convertView or null. The listeners capture the bound
 * item, so each bind replaces them rather than keeping those left from an earlier story.
 */
package com.renlavex.fm.news.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.my.activity.biz.dialog.AddFavoriteListDialogList;
import com.renlavex.fm.my.activity.biz.task.DownloadTask;
import com.renlavex.fm.news.activity.listener.ClipCoverImageLoadingListener;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.util.AttributeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StoryView {
	

	Context mContext;
	/**
	 * Reassigned on every setView call from the PLAY_SHEZHI preferences, and read later by the
	 * download click handlers.
	 */
	private SharedPreferences spfPlay;
	public StoryView(Context context) {
		this.mContext = context;
		
	}
	
	/**
	 * Same as the full version with no edit list, so the checkbox is hidden.
	 */
	public View setView(View convertView, ImageLoader mImageLoader, final Story item) {
		return setView(convertView, mImageLoader, item, null);
	}
	
	@SuppressLint("InflateParams") 
	public View setView(View convertView, ImageLoader mImageLoader, final Story item, final List<Story> editList) {
    	// A null convertView inflates a new row; otherwise the views are looked up again in the
    	// reused one.
    	if (convertView == null) {
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news_story, null);
    	}
        CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
        ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_bookname);
        TextView tvStoryName = (TextView) convertView.findViewById(R.id.tv_storyname);
        TextView tvStoryTime = (TextView) convertView.findViewById(R.id.tv_story_time);
        spfPlay = mContext.getSharedPreferences("PLAY_SHEZHI",Context.MODE_PRIVATE);
        final ImageView ivDwonload = (ImageView) convertView.findViewById(R.id.iv_story_download);
        ImageView ivAdd = (ImageView) convertView.findViewById(R.id.iv_story_add);

        mImageLoader.displayImage(item.getPicPath(), imageview, new ClipCoverImageLoadingListener(mContext));
        tvTitle.setText(item.getBookname());
        tvStoryName.setText(item.getName());
        tvStoryTime.setText(item.getTime());
        // A non-null editList turns on selection. Checking adds the story to it, and unchecking
        // removes it. A recycled row first drops its old listener and shows whether this story is
        // selected.
        if (editList != null) {
    		checkbox.setVisibility(View.VISIBLE);
    		// Clearing the listener before setChecked keeps the state restore from adding this
    		// item to, or removing it from, editList.
    		checkbox.setOnCheckedChangeListener(null);
    		checkbox.setChecked(editList.contains(item));
    		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				if (isChecked) {
    					editList.add(item);
    				} else {
    					editList.remove(item);
    				}
    			}
    		});
    	} else {
    		checkbox.setVisibility(View.GONE);
    	}
        
        String downloadPath = item.getDownloadPath();
		// A non-empty download path marks the story as downloaded. Such rows get no download click
		// handler (a recycled row drops the one it had).
		if (downloadPath != null && downloadPath.length() > 0) {
			ivDwonload.setImageResource(R.drawable.ic_story_downloaded);
			ivDwonload.setOnClickListener(null);
		} else {
			ivDwonload.setImageResource(R.drawable.ic_story_download);
			ivDwonload.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi") 
				@Override
				public void onClick(View v) {
					// Reads the wifi-only download setting; isWifiOnlyBlocked gets it along with
					// the notice text and the story.
					boolean isWifi = spfPlay.getBoolean("PLAY_SHEZHT_WIFI",false);
					boolean state = AttributeUtil.isWifiOnlyBlocked(mContext,isWifi,"已设置只能在WIFI状态下下载,请在设置页面更改。",item);
					// A false result from isWifiOnlyBlocked lets the download start.
					if (!state) {
						// Removing the listener first stops a second tap from starting another
						// download of the same story while the task runs.
						ivDwonload.setOnClickListener(null);
						DownloadTask downloadTask = new DownloadTask(mContext, item, ivDwonload);
						// DownloadTask gets the context, the story and this button, and the
						// story's media path as its single execute argument.
						String[] downloadStr = {item.getMediaPath()};
						downloadTask.execute(downloadStr);
					}
				}
			});
		}
		
		// Each tap wraps just this story in a new list, logs an Add_Story analytics event named
		// after the story, and opens the add-to-favorites dialog with that list.
		ivAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Story> storyList = new ArrayList<Story>();
				storyList.add(item);
				MobclickAgent.onEvent(mContext, "Add_Story",item.getName());
				Dialog dialog = new AddFavoriteListDialogList(mContext, storyList);
				dialog.show();
			}
		});
        
        return convertView;
	}
}
