/*
 * Story table access for the bbs Story type, over whatever SQLiteOpenHelper the caller passes in,
 * adding a bulk delete, a row count and lookup by web id.
 */
package com.renlavex.fm.news.model.dao;

import android.database.sqlite.SQLiteOpenHelper;

import com.renlavex.fm.bbs.hunluan.Story;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class PlayStoryDaoImpl extends BaseDaoImpl<Story> {
	public PlayStoryDaoImpl(SQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}


	public void deleteAll() {
		List<Story> storyList = find();
		for (Story story : storyList) {
			delete(story.get_id());
		}
	}
	
	/**
	 * Counts rows by loading them all with find() and taking the list size.
	 */
	public int storyLength() {
		List<Story> storyList = find();
		return storyList.size();
	}
	
	/**
	 * Runs one query per web id and joins the results in input order, so duplicate ids give
	 * duplicate rows.
	 */
	public List<Story> getListByWebIds(String[] webIds) {
		List<Story> storyList = new ArrayList<Story>();
		for (int i = 0; i < webIds.length; i++) {
			List<Story> rows = rawQuery("SELECT * FROM story WHERE id_story = ?;", new String[] { String.valueOf(webIds[i]) });
			storyList.addAll(rows);
		}
		return storyList;
	}
	
}
