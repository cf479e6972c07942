/*
 * Lists a user's forum comments. Each row shows the thread subject, a formatted post time and the
 * comment text, and a tap opens SearchDetailActivity for that comment's thread. Rows are recycled
 * through a ViewHolder kept in the view's tag. For each row, setupViews copies one comment's
 * fields into adapter-wide fields (getData), then writes them to the holder (setView). Those
 * fields hold the current row's values only between those two calls.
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
import com.renlavex.fm.bbs.activity.SearchDetailActivity;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.model.UserComments;

import java.util.List;

/**
 * 评论adapter
 */
public class InfoCommentListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<UserComments> data;
	/**
	 * These are scratch fields shared by all rows. If getData throws partway, the fields it did
	 * not reach keep the previous row's values, and setView shows them.
	 */
	private String created_at;
	private String title;
	private String comment;
	private final Context context;

	public InfoCommentListAdapter(Context context, List<UserComments> commentList) {
		inflater = LayoutInflater.from(context);
		data = commentList;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0 through the caught NullPointerException instead of
		// failing.
		int size = 0;
		try{
			size = data.size();
		}catch(NullPointerException e){
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already carries the ViewHolder that the inflate branch stored in its
		// tag, so its child lookups are skipped.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item_info_comment, null,
					false);
			holder = initView(new ViewHolder(), convertView);
			convertView.setTag(holder);
		}

		setupViews(holder, convertView, position);

		return convertView;
	}

	private void setupViews(ViewHolder holder, View output, final int position) {
		final UserComments base = data.get(position);
		getData(base);
		setView(holder);
		setListener(output, base);
	}

	private ViewHolder initView(ViewHolder holder, View output) {
		holder.ivHead = (ImageView) output.findViewById(R.id.iv_avatar);
		holder.tvTitle = (TextView) output.findViewById(R.id.tv_title);
		holder.tvCreateat = (TextView) output.findViewById(R.id.tv_created_at);
		holder.tvcomment = (TextView) output.findViewById(R.id.tv_comment);
		holder.ivIcon = (ImageView) output.findViewById(R.id.iv_reply);
		return holder;
	}

	private void getData(UserComments base) {

		try {
			created_at = new CommonUtil()
					.timeFormatConversion(base.getPostdate());
			title = base.getSubject();
			comment = base.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setView(ViewHolder holder) {
		// Titles over eight characters are cut to eight plus "...". Example: "ABCDEFGH" shows as
		// is, "ABCDEFGHI" as "ABCDEFGH...".
		holder.tvTitle.setText(title.length() > 8 ? title.substring(0, 8)
				+ "..." : title); // 主题最多八个字，超出显示...
		holder.tvCreateat.setText(created_at);
		holder.tvcomment.setText(comment);
	}

	private void setListener(View output, final UserComments base) {
		output.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String type = "bbs";
				// fid must parse as an integer, or Integer.valueOf throws inside the click
				// handler. Example: fid "44" opens as type news, "47" as game, and any other
				// number as bbs.
				int category = Integer.valueOf(base.getFid());
				if(category == 44){
					type = "news";
				}else if (category == 47){
					type = "game";
				}
				
				intent.putExtra("tid", base.getTid());
				intent.putExtra("type", type);
				intent.setClass(context, SearchDetailActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Caches a row's child views so that a recycled row avoids repeating findViewById.
	 */
	static class ViewHolder {
		public ImageView ivHead;
		public TextView tvTitle;
		public TextView tvCreateat;
		public TextView tvcomment;
		public ImageView ivIcon;

	}
}
