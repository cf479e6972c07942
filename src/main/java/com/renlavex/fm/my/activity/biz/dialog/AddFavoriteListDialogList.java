/*
 * Dialog that lets the user pick an existing favorite list, or start a new one, for a group of
 * stories. A header row tagged with the id text "10000" stands for creating a list; the other rows
 * come from the DAO through StoryDialogListAdapter. Tapping a row records its id in favoriteId,
 * which starts as the id of the "我喜欢" list when that list exists. Save then adds the stories to
 * the recorded list.
 */
package com.renlavex.fm.my.activity.biz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.activity.adapter.StoryDialogListAdapter;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.util.AttributeUtil;
import com.renlavex.fm.util.DialogUtil;

import java.util.List;

public class AddFavoriteListDialogList extends Dialog implements
		View.OnClickListener, View.OnTouchListener {
	Context mContext;
	List<Story> mStoryList;
	TextView tvSaveList, tvCancelList;
	ListView dialogList;
	ImageView img;
	/**
	 * Selected list id: 0 until set, then either a real list id or 10000 for the header row. Save
	 * does nothing while it is 10000.
	 */
	Integer favoriteId = 0;
	/**
	 * Filled in onCreate; isThere and the item listener read it, so they rely on onCreate having
	 * run.
	 */
	List<Favorite> favorites;

	public AddFavoriteListDialogList(Context context, List<Story> mList) {
		super(context, R.style.FavoriteDialog);
		this.mContext = context;
		this.mStoryList = mList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_favorite_new_list);
		tvSaveList = (TextView) findViewById(R.id.tv_save_list);
		tvCancelList = (TextView) findViewById(R.id.tv_cancel_list);
		dialogList = (ListView) findViewById(R.id.lv_dialog_list);
		List<Favorite> list = new FavoriteDaoImpl(mContext)
				.getListByFavoriteTitle("我喜欢");
		if (list.size() > 0) {
			favoriteId = list.get(0).getId();
		}
		Log.d("VIEW", "favoriteID:" + favoriteId);

		tvSaveList.setOnClickListener(this);
		tvCancelList.setOnClickListener(this);
		// The header reuses the item layout, so the click handler can read its text and id views
		// like any other row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_favorite_new_list_item, null);
		final TextView text = (TextView) view
				.findViewById(R.id.tv_dialog_text);
		final TextView id = (TextView) view.findViewById(R.id.tv_dialog_id);
		view.setBackgroundResource(R.color.danlanse);
		text.setText("     新建列表");
		id.setText("10000");
		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int postion, long id1) {
				LinearLayout linear = (LinearLayout) view;
				TextView tvText = (TextView) linear.findViewById(R.id.tv_dialog_text);
				TextView tvId = (TextView) linear.findViewById(R.id.tv_dialog_id);
				String title = tvText.getText().toString();
				String idText = tvId.getText().toString();
				if (idText.equals("10000")) {
					new AddFavoriteListDialog(mContext, mStoryList).show();
					DialogUtil.dissmiss(AddFavoriteListDialogList.this);
				}

				else {
					// Passes the tapped title to a fresh adapter, as onCreate passes "我喜欢" for the
					// initial one.
					StoryDialogListAdapter adapter = new StoryDialogListAdapter(
							mContext, favorites, title);
					dialogList.setAdapter(adapter);
					dialogList.setSelection(postion);
				}
				// Runs after both branches, so tapping the header sets favoriteId to 10000.
				favoriteId = Integer.parseInt(idText);
			}
		});

		favorites = new FavoriteDaoImpl(mContext).find();
		StoryDialogListAdapter adapter = new StoryDialogListAdapter(
				mContext, favorites, "我喜欢");
		// addHeaderView must come before setAdapter on older Android versions; positions passed to
		// the listener count the header as row 0.
		dialogList.addHeaderView(view);

		dialogList.setAdapter(adapter);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		return false;
	}

	/**
	 * 判断收藏列表中是否有该id的列表
	 */
	private boolean isThere(int id) {
		// Linear scan of the loaded lists. An id missing from favorites, such as the initial 0
		// when no "我喜欢" list exists, returns false.
		for (int i = 0; i < favorites.size(); i++) {
			Favorite favorite = favorites.get(i);
			if (favorite.getId() == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == tvSaveList) {

			if (favoriteId != 10000) {
				if (isThere(favoriteId)) {
					// A non-null empty result stops the save with a toast; null falls back to
					// storing every story passed in.
					List<Story> list = AttributeUtil.isStoryThere(mContext,
							favoriteId, mStoryList);
					if (list != null) {
						if (list.size() <= 0) {
							Toast.makeText(mContext, "您添加的故事在列表中已存在", 2000)
									.show();
							return;
						}
					} else {
						list = mStoryList;
					}

					new FavoriteDaoImpl(mContext).setStoryId(favoriteId, list);
					DialogUtil.dissmiss(this);
					Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "请选择列表...", 2000).show();
				}

			}
		}

		else if (v == tvCancelList) {
			try {
				cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
