/*
 * Shows the stories of one favorite list, whose id and name arrive as intent extras, and lets the
 * user remove stories from it, delete the whole list, or add its stories to another list. The
 * favorite stores its stories as a comma-separated id string. That string is split to load the
 * stories and edited in place when stories are removed.
 */
package com.renlavex.fm.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.main.activity.BaseActivity;
import com.renlavex.fm.my.activity.adapter.FavoriteDetailAdapter;
import com.renlavex.fm.my.activity.biz.dialog.AddFavoriteListDialog;
import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.util.ToastUtil;

import java.util.List;

public class FavoriteDetailActivity extends BaseActivity implements
		View.OnClickListener {

	Button btnEdit;
	RelativeLayout rlAddToList, rlDelete;
	ListView listview;
	FavoriteDetailAdapter favoriteDetailAdapter;
	TextView favoriteText;
	boolean displayCheckBox = false;
	/**
	 * Read again from the intent on each reload; it is 0 when the extra is missing.
	 */
	int favoriteId;
	List<Story> storyList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.activity_my_favorite_list);

		btnEdit = (Button) findViewById(R.id.btn_edit);
		rlAddToList = (RelativeLayout) findViewById(R.id.rl_addToList);
		rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
		listview = (ListView) findViewById(R.id.listview);
		favoriteText = (TextView) findViewById(R.id.top);

		btnEdit.setVisibility(View.VISIBLE);
		// Unlike on the other list screens, rlDelete keeps its layout visibility here and deletes
		// the whole favorite list.
		rlAddToList.setVisibility(View.GONE);

		refreshListView(displayCheckBox);
		
		rlDelete.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		
	}

	private void refreshListView(boolean displayCheckBox) {

		// 从上一个页面获取我的收藏列表的id
		Bundle extras = getIntent().getExtras();
		favoriteId = extras.getInt("favoriteId" ,0);
		try {
			String favoriteName = extras.getString("favoriteName");
			favoriteText.setText(favoriteName);
		} catch (Exception e) {
			e.printStackTrace();
			favoriteText.setText("自定义列表");
		}

		Favorite favorite = new FavoriteDaoImpl(mContext).get(favoriteId);
		String storyIds = favorite.getStoryIds();

		// A null id string, or a failure in the lookup, lands in the catch and shows a toast; in
		// that case the add-to-list listener is not set.
		try {
			String[] sids = storyIds.split(",");
			storyList = new StoryDaoImpl(mContext).getListByIds(sids);
			favoriteDetailAdapter = new FavoriteDetailAdapter(mContext,
					storyList, mImageLoader, displayCheckBox);

			listview.setAdapter(favoriteDetailAdapter);
			rlAddToList.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
			new ToastUtil().showTextToast(mContext, "获取列表失败，列表可能没有歌曲");
		}

	}

	@Override
	public void onClick(View v) {
		if(v == rlAddToList){
			if(storyList !=null && storyList.size() != 0){
				AddFavoriteListDialog dialog = new AddFavoriteListDialog(mContext, storyList);
			}else{
				new ToastUtil().showTextToast(mContext, "暂无数据，请添加数据到当前列表后再试");
			}
		}else if (v == rlDelete) {
			FavoriteDaoImpl favoriteDaoImpl = new FavoriteDaoImpl(mContext);
			favoriteDaoImpl.delete(favoriteId);
			// Closes the screen, since the list it showed no longer exists.
			finish();
		} else if (v == btnEdit) {
			if (displayCheckBox) {
				displayCheckBox = !displayCheckBox;
				btnEdit.setText("编辑");
				// The checked stories are taken from the current adapter before refreshListView
				// rebuilds it.
				List<Story> editList = favoriteDetailAdapter.getEditList();
				Intent intent = getIntent();
				Bundle extras = intent.getExtras();
				favoriteId = extras.getInt("favoriteId" ,0);
				Favorite favorite = new FavoriteDaoImpl(mContext).get(favoriteId);
				String storyIds = favorite.getStoryIds();
				FavoriteDaoImpl favoriteDaoImpl = new FavoriteDaoImpl(mContext);
				for (Story story : editList) {
					// Removes a whole id: ",id," is matched in the ids with a leading comma added,
					// so removing 3 from "13,3," gives "13," and removing 7 from "3,7,9," gives "3,9,".
					storyIds = ("," + storyIds).replace("," + story.getId() + ",", ",").substring(1);
					// The favorite is saved, and a toast shown, after each removed story rather
					// than once for the whole batch.
					favorite.setStoryIds(storyIds);
					favoriteDaoImpl.update(favorite);
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
				}
				// Reloads from the saved favorite, so the list leaves checkbox mode with the
				// removed stories gone.
				refreshListView(displayCheckBox);
			} else {
				// Entering edit mode only rebuilds the list with checkboxes; the new label signals
				// that the next press removes the checked stories.
				displayCheckBox = !displayCheckBox;
				btnEdit.setText("删除");
				refreshListView(displayCheckBox);
			}
		}
	}
}
