/*
 * Database helper for story_list.db at version 1, registering only the bbs Story class as a table.
 */
package com.renlavex.fm.news.model.dao;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.Story;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class StoryDBHelp extends MyDBHelper{
	private static final String DBNAME = "story_list.db";
	private static final int DBVERSION = 1;
	private static final Class<?>[] clazz = { Story.class};

	public StoryDBHelp(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}
}
