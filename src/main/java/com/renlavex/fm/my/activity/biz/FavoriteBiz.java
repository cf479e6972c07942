/*
 * Creates a named favorite list through the DAO, optionally fills it with stories, and reports
 * whether a new list was made.
 */
package com.renlavex.fm.my.activity.biz;

import android.content.Context;
import android.widget.Toast;

import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.Story;

import java.util.List;

public class FavoriteBiz {
	public boolean saveFavorite(Context mContext, String fvtName,
			List<Story> mList) {
		boolean saved = false;
		FavoriteDaoImpl fdi = new FavoriteDaoImpl(mContext);
		Favorite favorite = new Favorite();
		List<Favorite> list = fdi.getListByFavoriteTitle(fvtName);
		// A duplicate name creates nothing, shows no toast and returns false, so the caller must
		// show the error message.
		if (list.size() <= 0) { // 如果没有同名的收藏列表
			favorite.setName(fvtName);
			long id = fdi.insert(favorite);
			if (mList != null) {
				// Only null skips storing stories; an empty list still takes this branch and shows
				// the "added" toast.
				new FavoriteDaoImpl(mContext).setStoryId((int) id, mList);
				Toast.makeText(mContext, "成功添加到 " + fvtName + " 收藏列表",
						Toast.LENGTH_SHORT).show();
				saved = true;
			} else {
				Toast.makeText(mContext, "成功新建 " + fvtName + " 收藏列表",
						Toast.LENGTH_SHORT).show();
				saved = true;
			}
		}
		return saved;

	}

}
