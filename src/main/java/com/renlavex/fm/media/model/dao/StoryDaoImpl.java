/*
 * Gives StoryMeida access on story_list.db through the base DAO; deleteAll and storyLength both
 * load every row with find() first, and deleteAll then deletes them one by one by _id.
 */
package com.renlavex.fm.media.model.dao;

import android.content.Context;

import com.renlavex.fm.media.model.StoryMeida;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class StoryDaoImpl extends BaseDaoImpl<StoryMeida> {

	public StoryDaoImpl(Context context) {
		super(new StoryDBHelp(context));
	}

	public void deleteAll() {
		List<StoryMeida> stories = find();
		for (StoryMeida story : stories) {
			delete(story.get_id());

		}
	}

	public int storyLength() {
		return find().size();
	}
}
