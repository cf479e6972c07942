/*
 * Lists forum threads. Each row shows the subject in bold, the reply count and the formatted post
 * time, plus a marker when the thread's cnt is above zero. Binding runs through setupViews:
 * initView points shared view fields at the row, getData copies the thread's values into shared
 * fields, and setView writes them out. A tap opens SearchDetailActivity for the thread as type bbs
 * and starts a background thread that calls getReadComments with the thread id.
 */
package com.renlavex.fm.my.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.activity.SearchDetailActivity;
import com.renlavex.fm.bbs.hunluan.CommonUtil;
import com.renlavex.fm.bbs.model.Theme;

import java.util.List;

/**
 * 帖子适配器
 */
public class InfoTopicListAdapter extends BaseAdapter {

	private final List<Theme> data;
	/**
	 * These are shared by all rows and valid only during one setupViews call, which repoints them
	 * at the row being bound.
	 */
	private TextView tvTitle;
	private TextView tvNicenameTime;
	private TextView tvNum;
	private ImageView ivNew;
	String title;
	String cnt;
	private String comment_number;
	private String created_at;
	private final LayoutInflater inflater;
	private final Context mContext;
	/**
	 * A single CommonUtil does the time formatting for every row.
	 */
	CommonUtil commonUtil = new CommonUtil();

	public InfoTopicListAdapter(Context context, List<Theme> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		int size = 0;
		try {
			size = data.size();
		} catch (NullPointerException e) {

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

		RelativeLayout output;
		if (convertView != null) {
			output = (RelativeLayout) convertView;
		} else {
			output = (RelativeLayout) inflater.inflate(
					R.layout.item_info_topic, null, false);
		}
		setupViews(output, position);
		return output;
	}

	private void setupViews(RelativeLayout output, int position) {

		final Theme base = data.get(position);
		initView(output);
		getData(base);
		setView();
		setListener(output, base, position);
	}

	private void initView(RelativeLayout output) {

		tvTitle = (TextView) output.findViewById(R.id.tv_title);
		// Bold is applied at every bind, whether the row was just inflated or recycled.
		tvTitle.getPaint().setFakeBoldText(true);
		tvNicenameTime = (TextView) output
				.findViewById(R.id.tv_nickname_and_time);
		tvNum = (TextView) output.findViewById(R.id.tv_comments_count);
		ivNew = (ImageView) output.findViewById(R.id.iv_new);
	}

	private void getData(Theme base) {
		// If a getter throws, the fields after it keep the last bound row's values, and setView
		// then shows them.
		try {
			title = base.getSubject();
			cnt = base.getCnt();
			comment_number = base.getReplies();
			created_at = commonUtil.timeFormatConversion(base.getPostdate());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setView() {
		tvTitle.setText(title);
		tvNum.setText(comment_number);
		tvNicenameTime.setText(created_at);
		// A null or empty cnt leaves the marker's visibility unchanged, so a recycled row keeps
		// the previous thread's state. Example: "3" shows the marker and "0" hides it. A
		// non-numeric cnt makes Integer.valueOf throw.
		if (cnt != null && !cnt.equals("")) {
			int newCount = Integer.valueOf(cnt);
			if (newCount > 0) {
				ivNew.setVisibility(View.VISIBLE);
			} else {
				ivNew.setVisibility(View.GONE);
			}
		}
	}

	private void setListener(RelativeLayout output, final Theme base,
			int position) {
		output.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tid", base.getTid());
				intent.putExtra("type", "bbs");
				intent.setClass(mContext, SearchDetailActivity.class);
				mContext.startActivity(intent);

				// getReadComments runs on a new background thread so the click handler does not
				// wait for it. The fully qualified name keeps the model class Thread apart from
				// java.lang.Thread.
				new Thread(new Runnable() {
					public void run() {
						com.renlavex.fm.bbs.model.Thread.getReadComments(
								mContext, base.getTid());
					}
				}).start();
			}
		});
	}

}
