/*
 * Lists the stories of one favorite list. Each row is built by StoryView from the shared
 * ImageLoader. Tapping a row logs an analytics event and checks the stored Wi-Fi-only playback
 * setting; unless that setting blocks playback, StoryBiz gets the whole list and the tapped
 * position to start playing. When displayCheckBox is true, one edit list is created; the same
 * instance goes to every row's StoryView and is returned by getEditList.
 */
package com.renlavex.fm.my.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.biz.StoryBiz;
import com.renlavex.fm.news.view.StoryView;
import com.renlavex.fm.util.AttributeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDetailAdapter extends BaseAdapter {
	private List<Story> mResult;
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Null when check boxes are off. Otherwise it is created once per adapter, so getEditList
	 * returns the same list every row receives.
	 */
	private List<Story> mEditList;

	public FavoriteDetailAdapter(Context context, List<Story> result,
			ImageLoader imageLoader, boolean displayCheckBox) {
		this.mResult = result;
		this.mContext = context;
		this.mImageLoader = imageLoader;
		if (displayCheckBox) {
			mEditList = new ArrayList<Story>();
		} else {
			mEditList = null;
		}
	}

	@Override
	public int getCount() {
		// mResult is the caller's list itself, not a copy, so changes the caller makes show up
		// after notifyDataSetChanged.
		return mResult.size();
	}

	@Override
	public Object getItem(int position) {
		return mResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Story> getEditList() {
		return mEditList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Story item = (Story) getItem(position);
		// setView gets the possibly recycled convertView and returns the row view. The click
		// listener below is set on that view at every bind, replacing the one left by the row's
		// previous story.
		View view = new StoryView(mContext).setView(convertView, mImageLoader,
				item, mEditList);
		ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_story_add);
		ImageView ivDownload = (ImageView) view
				.findViewById(R.id.iv_story_download);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "Play_Favorite");
				// The flag is read at each tap, so a change in settings applies without rebuilding
				// the adapter.
				boolean isWifi = AttributeUtil.getShareDate(mContext,
						"PLAY_SHEZHI", "PLAY_SHEZHT_WIFI", false);
				// isWifiOnlyBlocked gets the stored Wi-Fi-only setting and a message. A true result stops
				// playback.
				boolean state = AttributeUtil.isWifiOnlyBlocked(mContext, isWifi,
						"已设置只能在WIFI状态下播放,请在设置页面更改 ", item);
				if (!state) {
					// This passes the full result list with the tapped position, not just the one
					// story.
					new StoryBiz().startMediaServiceToPlay(mContext, mResult,
							position);
				}
			}
		});
		return view;
	}

}
