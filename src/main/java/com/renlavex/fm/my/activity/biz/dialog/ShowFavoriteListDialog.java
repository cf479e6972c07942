/*
 * Alert dialog listing every saved favorite list from the DAO; tapping a row stores the dialog's
 * stories into that list and closes the dialog. A footer row reusing the item layout instead opens
 * AddFavoriteListDialog and closes this dialog.
 */
package com.renlavex.fm.my.activity.biz.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.util.DPIUtil;
import com.renlavex.fm.util.DialogUtil;

import java.util.List;

public class ShowFavoriteListDialog extends AlertDialog implements View.OnClickListener{

	Context mContext;
	EditText etName;
	TextView tvCreateNewList;
	List<Story> mStoryList;

	public ShowFavoriteListDialog(Context context, List<Story> mList) {
		super(context);
		this.mContext = context;
		this.mStoryList = mList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_favorite_list);
		FavoriteDaoImpl fdi = new FavoriteDaoImpl(mContext);
		List<Favorite> result = fdi.find();
		FavoriteDetailAdapter adapter = new FavoriteDetailAdapter(mContext,
				result);
		ListView listView = (ListView) findViewById(R.id.listview);

		// The footer borrows the row layout but drops its drawables and centres its text, so it
		// reads as a plain action row.
		tvCreateNewList = (TextView) LayoutInflater.from(mContext).inflate(
				R.layout.item_favorite_dialog, null);
		tvCreateNewList.setHeight(DPIUtil.dip2px(mContext, 40));
		tvCreateNewList.setCompoundDrawables(null, null, null, null);
		tvCreateNewList.setText("新建列表");
		tvCreateNewList.setGravity(Gravity.CENTER);
		tvCreateNewList.setOnClickListener(this);
		// addFooterView comes before setAdapter because older Android versions reject footers
		// added after an adapter is set.
		listView.addFooterView(tvCreateNewList);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		if(v==tvCreateNewList){
			new AddFavoriteListDialog(mContext, mStoryList).show();
			DialogUtil.dissmiss(ShowFavoriteListDialog.this);
		}
	}

	/**
	 * 收藏列表的适配器
	 */
	class FavoriteDetailAdapter extends BaseAdapter {

		private Context mContext;
		private List<Favorite> mResult;

		public FavoriteDetailAdapter(Context context, List<Favorite> result) {
			mResult = result;
			mContext = context;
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
			// Row ids are just positions; the click handler reads the list by position, not by
			// this id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, so the title and click listener are reset on every bind to
			// match the current position.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_favorite_dialog, null);
			}
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvTitle.setHeight(DPIUtil.dip2px(mContext, 40));
			tvTitle.setText(mResult.get(position).getName());
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Uses the outer dialog's mStoryList, so a row tap saves the same stories the
					// dialog was opened with.
					new FavoriteDaoImpl(mContext).setStoryId(mResult.get(
							position).getId(), mStoryList);
					DialogUtil.dissmiss(ShowFavoriteListDialog.this);
				}
			});
			return view;
		}
	}
}
