/*
 * Manages Favorite rows in user.db. It has the same bulk delete and insert helpers as the other
 * DAOs, appends story ids to a favorite's comma-separated storyIds text, and looks favorites up by
 * their name column.
 */
package com.renlavex.fm.my.model.dao;

import android.content.Context;

import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.dao.helper.UserDBHelper;
import com.renlavex.fm.news.model.Story;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class FavoriteDaoImpl extends BaseDaoImpl<Favorite> {

	public FavoriteDaoImpl(Context context) {
		super(new UserDBHelper(context));
	}

	public void deleteAll() {
		List<Favorite> list = find();
		for (Favorite favorite : list) {
			delete(favorite.getId());
		}
	}

	public List<Favorite> insertAll(List<Favorite> list) {
		for (Favorite favorite : list) {
			long id = insert(favorite);
			favorite.setId((int) id);
		}
		return list;
	}
	
	/**
	 * Loads the favorite by id, appends each story id followed by a comma, then updates the row.
	 * For example, stored "3,5," plus stories 7 and 9 becomes "3,5,7,9,". Ids already present are
	 * appended again.
	 */
	public void setStoryId(int favoriteId, List<Story> storyList) {
		Favorite favorite = get(favoriteId);
		StringBuilder builder = new StringBuilder();
		String storyIds = favorite.getStoryIds();
		if (storyIds != null && storyIds.length() > 0) {
			builder.append(storyIds);
		}
		for (Story story : storyList) {
			builder.append(story.getId() + ",");
		}
		// The trimmed copy is not kept: the ids keep their trailing comma, which later appends and
		// FavoriteDetailActivity's removal rely on. No ids and no stories leave nothing to trim.
		if (builder.length() > 0) {
			builder.substring(0, builder.length() - 1);
		}
		favorite.setStoryIds(builder.toString());
		update(favorite);
	}
	

	public List<Favorite> getListByFavoriteTitle(String favoriteTitle) {
		// The title is bound as a query parameter; String.valueOf turns a null title into the text
		// "null".
		List<Favorite> list = rawQuery("SELECT * FROM favorite WHERE name = ?;",
				new String[] { String.valueOf(favoriteTitle) });
		return list;
	}
}
