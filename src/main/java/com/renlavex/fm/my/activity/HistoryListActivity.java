/*
 * Shows the play history and lets the user delete stories from it or add the loaded stories to a
 * favorite list. It uses the same edit toggle as the downloaded list: the first press of the edit
 * button shows checkboxes, and the second deletes the checked stories through StoryDaoImpl and
 * reloads.
 */
package com.renlavex.fm.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.biz.dialog.AddFavoriteListDialog;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.activity.adapter.StoryAdapter;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.util.ToastUtil;

import java.util.List;

public class HistoryListActivity extends BaseActivity implements View.OnClickListener{

	Button btnEdit ;
	RelativeLayout rlAddToList, rlDelete;
	ListView listview ;
	StoryAdapter storyAdapter ;
	LinearLayout llDeleteAddTop;
	boolean displayCheckBox = false;
	List<Story> storyList ;
	int favoriteId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_my_favorite_list);
		TextView tvTop = (TextView) findViewById(R.id.top);
		llDeleteAddTop = (LinearLayout) findViewById(R.id.ll_delete_add_top);
		rlAddToList = (RelativeLayout) findViewById(R.id.rl_addToList);
		rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
		
		btnEdit = (Button)findViewById(R.id.btn_edit);
		listview = (ListView) findViewById(R.id.listview);

		tvTop.setText("历史播放列表");
		
		llDeleteAddTop.setVisibility(View.GONE);
		// Starts in browsing mode; the add-to-list bar appears only in edit mode, and rlDelete
		// stays hidden.
		rlAddToList.setVisibility(View.GONE);
		rlDelete.setVisibility(View.GONE);
		
		rlAddToList.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate rebuilds the history whenever the screen returns, so
		// stories played elsewhere show up. It also clears any checks while keeping the current
		// displayCheckBox mode.
		refreshListView(displayCheckBox);
	}

	@Override
	public void onClick(View v) {
		if(v == rlAddToList){
			if(storyList !=null && storyList.size() != 0 ){
				// Passes every loaded history story, not just the checked ones.
				AddFavoriteListDialog dialog = new AddFavoriteListDialog(mContext, storyList);
				dialog.show();
			}else{
				new ToastUtil().showTextToast(mContext, "暂无数据，请添加数据到当前列表后再试");
			}
		}else if (v == rlDelete) {
			FavoriteDaoImpl favoriteDaoImpl = new FavoriteDaoImpl(mContext);
			favoriteDaoImpl.delete(favoriteId);
		}else if (v == btnEdit) {
			if(displayCheckBox){
				llDeleteAddTop.setVisibility(View.GONE);
				rlAddToList.setVisibility(View.GONE);
				displayCheckBox = !displayCheckBox;
				btnEdit.setText("编辑");
				// Read before the reload replaces storyAdapter and its checks.
				List<Story> editList = storyAdapter.getEditList();
				StoryDaoImpl storyDaoImpl = new StoryDaoImpl(mContext);
				for(Story story: editList){
					// Deletes through StoryDaoImpl.delete, the same call the downloaded list uses.
					storyDaoImpl.delete(story.getId());
				}
				Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				refreshListView(displayCheckBox);
			}else{
				llDeleteAddTop.setVisibility(View.VISIBLE);
				rlAddToList.setVisibility(View.VISIBLE);
				// Flipped before refreshListView so the new adapter shows checkboxes.
				displayCheckBox = !displayCheckBox;
				btnEdit.setText("删除");
				refreshListView(displayCheckBox);
			}
		}
		
	}
	
	
	/**
	 * The parameter shadows the field; callers pass the field's current value.
	 */
	void refreshListView( boolean displayCheckBox){
		storyList = new StoryDaoImpl(mContext).getHistoryList();
	    storyAdapter = new StoryAdapter(mContext, storyList, mImageLoader, displayCheckBox);
	    listview.setAdapter(storyAdapter);
	}
	
}
