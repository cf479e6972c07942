package com.renlavex.fm.news.model.dao.helper;

import android.content.Context;

import com.renlavex.fm.bbs.model.Forum;
import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.Story;
import com.tgb.lk.ahibernate.util.MyDBHelper;

/**
 * Holds the Book, Story and Forum tables in news.db at version 1. BookDaoImpl, StoryDaoImpl and
 * ForumDaoImpl each open it.
 */
public class NewsDBHelper extends MyDBHelper{

	private static final String DBNAME = "news.db";
	private static final int DBVERSION = 1;
	private static final Class<?>[] clazz = { Book.class, Story.class, Forum.class};

	public NewsDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
