package com.renlavex.fm.my.model.dao;

import android.content.Context;

import com.renlavex.fm.bbs.model.Forum;
import com.renlavex.fm.news.model.dao.helper.NewsDBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class ForumDaoImpl extends BaseDaoImpl<Forum> {

	public ForumDaoImpl(Context context) {
		// Forum rows live in the news database through NewsDBHelper, not in user.db like the other
		// DAOs in this package.
		super(new NewsDBHelper(context));
	}

	public void deleteAll() {
		List<Forum> list = find();
		for (Forum link : list) {
			delete(link.getId());
		}
	}

	public List<Forum> insertAll(List<Forum> list) {
		for (Forum link : list) {
			long id = insert(link);
			// The generated id is narrowed to int and stored back on each Forum.
			link.setId((int) id);
		}
		return list;
	}
}
