/*
 * Opens story_list.db at version 1, handing MyDBHelper StoryMeida as its one mapped class.
 */
package com.renlavex.fm.media.model.dao;

import android.content.Context;

import com.renlavex.fm.media.model.StoryMeida;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class StoryDBHelp extends MyDBHelper {

	private static final String DBNAME = "story_list.db";
	private static final int DBVERSION = 1;
	private static final Class<?>[] clazz = { StoryMeida.class };

	public StoryDBHelp(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}
}
