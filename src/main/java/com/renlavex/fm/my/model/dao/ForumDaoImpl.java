/*
 * Has the same bulk delete and insert helpers as BabyDaoImpl, but for Forum rows. It opens the
 * database through NewsDBHelper, so forums are stored in the news database rather than user.db.
 */
package com.renlavex.fm.my.model.dao;

import android.content.Context;

import com.renlavex.fm.bbs.model.Forum;
import com.renlavex.fm.news.model.dao.helper.NewsDBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class ForumDaoImpl extends BaseDaoImpl<Forum> {

	public ForumDaoImpl(Context context) {
		super(new NewsDBHelper(context));
	}

	public void deleteAll() {
		List<Forum> list = find();
		for (Forum forum : list) {
			delete(forum.getId());
		}
	}

	public List<Forum> insertAll(List<Forum> list) {
		for (Forum forum : list) {
			long id = insert(forum);
			forum.setId((int) id);
		}
		return list;
	}
}
