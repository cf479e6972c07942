/*
 * Lists the user's favorite lists and opens AddFavoriteListDialog to create one. The dialog opens
 * when the user taps the new row, or at launch when the intent asks to add a passed story list.
 * The list is reloaded from the database on each resume and whenever a dialog it opened is
 * dismissed, so a newly created list appears.
 */
package com.renlavex.fm.my.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.adapter.FavoriteListAdapter;
import com.renlavex.fm.my.activity.biz.dialog.AddFavoriteListDialog;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.Story;

import java.util.ArrayList;

public class FavoriteListActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
	TextView tvNew;
	TextView tvDelete;
	RelativeLayout rlNew;
	ListView listview;
	
	private ArrayList<Story> mStoryList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		
		tvNew = (TextView) findViewById(R.id.tv_new);
		rlNew = (RelativeLayout) findViewById(R.id.rl_new);
		listview = (ListView) findViewById(R.id.listview);
		
		Bundle extras = getIntent().getExtras();
		// The stories arrive as a serializable ArrayList under "storylist"; without the flag, no
		// dialog opens.
		if(extras != null && extras.getBoolean("addFavoriteList" , false)){
			mStoryList = (ArrayList<Story>)extras.getSerializable("storylist");
			Dialog d = new AddFavoriteListDialog(mContext, mStoryList);
			d.setOnDismissListener(this);
			d.show();
		}
		
		tvNew.setOnClickListener(this);
		rlNew.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		listview.setAdapter(new FavoriteListAdapter(mContext, new FavoriteDaoImpl(mContext).find()));
	}
	
	@Override
	public void onClick(View v) {
		// Only rlNew is handled here; tvNew shares this listener, but its clicks do nothing.
		if(v == rlNew){
			Dialog d = new AddFavoriteListDialog(mContext, null);
			d.setOnDismissListener(this);
			d.show();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Rebuilding the adapter here shows a list created in the dialog without waiting for
		// onResume.
		listview.setAdapter(new FavoriteListAdapter(mContext, new FavoriteDaoImpl(mContext).find()));
	}

}
