/*
 * Shows the user's favorite lists, one row per list with its name and a number filled in by
 * AsynchronousQuery from the list's story ids. The constructor first moves the entry named "我喜欢"
 * to the front of the caller's list, changing that list in place. When a row is tapped, it logs
 * one of two analytics events and opens FavoriteDetailActivity with the shown name and the list's
 * id.
 */
package com.renlavex.fm.my.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.media.util.AsynchronousQuery;
import com.renlavex.fm.my.activity.FavoriteDetailActivity;
import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.util.AttributeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FavoriteListAdapter extends BaseAdapter {
	private List<Favorite> mResult;
	private Context mContext;
	private AsynchronousQuery asynchronousQuery;

	public FavoriteListAdapter(Context context, List<Favorite> result) {
		// The matching entry is moved to index 0 by removing it and inserting it again. Entries
		// before it shift right by one, so none is skipped. Example: [A, B, 我喜欢, C] becomes [我喜欢,
		// A, B, C] at i=2, and i=3 then checks C. The caller's list must be modifiable.
		for (int i = 0; i < result.size(); i++) {
			Favorite favorite = result.get(i);
			if (favorite.getName().equals("我喜欢")) {
				result.remove(i);
				result.add(0, favorite);
			}
		}
		this.mResult = result;
		this.mContext = context;
		asynchronousQuery = new AsynchronousQuery();
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_favorite_activity, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);
		ImageView ivImage = (ImageView) convertView
				.findViewById(R.id.imageview);
		final Favorite item = (Favorite) getItem(position);
		String name = item.getName();

		// Only the special entry gets its own icon and title colour. A recycled row of another
		// entry gets the layout's empty icon back; the layout's title colour is big_black already.
		if (name.equals("我喜欢")) {
			ivImage.setImageResource(R.drawable.my_love);
			tvTitle.setTextColor(mContext.getResources().getColor(
					R.color.big_black));
		} else {
			ivImage.setImageDrawable(null);
		}

		// A name over 20 by AttributeUtil.getWordCount is cut at the index that getCount returns
		// for 20, and "..." is appended.
		if (AttributeUtil.getWordCount(name) > 20) {
			int severSize = AttributeUtil.getCount(name, 20);
			name = name.subSequence(0, severSize) + "...";
		}
		// putName is the possibly truncated name. Both the tap check and the favoriteName extra
		// use it.
		final String putName = name;
		tvTitle.setText(name);
		String storyIdStr = item.getStoryIds();
		// The count view goes into the query and comes back in the callback, which sets the result
		// text. If setText throws, "0" is shown instead.
		asynchronousQuery.querySql(tvNum, storyIdStr, mContext,
				new AsynchronousQuery.QueryCallback() {
					@Override
					public void queryCallback(TextView view, String result) {
						try {
							view.setText(result);
						} catch (Exception e) {
							view.setText("0");
						}
					}
				});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (putName.equals("我喜欢")) {
					MobclickAgent.onEvent(mContext, "I_like");
				} else {
					MobclickAgent.onEvent(mContext, "Custom_list");
				}
				Intent intent = new Intent(mContext, FavoriteDetailActivity.class);
				intent.putExtra("favoriteName", putName);
				// The id comes from the item, so the detail screen gets the right list even when
				// the name extra is truncated.
				intent.putExtra("favoriteId", item.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

}
