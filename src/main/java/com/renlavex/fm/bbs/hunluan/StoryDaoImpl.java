/*
 * Data access for Story rows in the news database, built on the generic BaseDaoImpl. It deletes
 * every row one id at a time, counts rows by loading them all, and collects rows matching a list
 * of web ids.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.helper.NewsDBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class StoryDaoImpl extends BaseDaoImpl<Story> {

	public StoryDaoImpl(Context context) {
		super(new NewsDBHelper(context));
	}

	public void deleteAll() {
		// Loads every row and deletes each one by its id; an empty table does nothing.
		List<Story> stories = find();
		for (Story story : stories) {
			delete(story.getId());
		}
	}

	public int storyLength() {
		return find().size();
	}

	public List<Story> getListByWebIds(String[] ids) {
		List<Story> stories = new ArrayList<Story>();
		// Runs one query per id and appends the results in the order of ids. An id with no match
		// adds nothing, and a repeated id adds its rows again.
		for (int i = 0; i < ids.length; i++) {
			List<Story> list = rawQuery("SELECT * FROM story WHERE id_story = ?;",
					new String[] { ids[i] });
			stories.addAll(list);
		}
		return stories;
	}
}
