/*
 * Supplies one text row per string to the option pickers, inflating a row only when there is no
 * recycled view to reuse.
 */
package com.renlavex.fm.my.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;

import java.util.List;

/**
 * 设置页弹出选择框（定时、播放模式）的选项
 */
public class GroupAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mList;

	public GroupAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row in that
		// case.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and only their text is set for the new position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.group_item_view, null);
		}
		TextView tvItem = (TextView) convertView.findViewById(R.id.groupItem);
		tvItem.setText(mList.get(position));
		return convertView;
	}
}
