/*
 * Stores Baby rows in user.db through UserDBHelper on top of ahibernate's BaseDaoImpl. deleteAll
 * deletes the rows find() returns, one id at a time. insertAll writes each generated row id back
 * onto its Baby, narrowed to int.
 */
package com.renlavex.fm.my.model.dao;

import android.content.Context;

import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.dao.helper.UserDBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class BabyDaoImpl extends BaseDaoImpl<Baby> {

	public BabyDaoImpl(Context context) {
		super(new UserDBHelper(context));
	}

	public void deleteAll() {
		List<Baby> list = find();
		for (Baby baby : list) {
			delete(baby.getId());
		}
	}

	public List<Baby> insertAll(List<Baby> list) {
		for (Baby baby : list) {
			long id = insert(baby);
			baby.setId((int) id);
		}
		return list;
	}
}
