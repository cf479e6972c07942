/*
 * Opens user.db at version 1 through ahibernate's MyDBHelper and gives it User, Baby and Favorite
 * as the mapped classes. BabyDaoImpl and FavoriteDaoImpl each build one of these helpers.
 */
package com.renlavex.fm.my.model.dao.helper;

import android.content.Context;

import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.User;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class UserDBHelper extends MyDBHelper {
	private static final String DBNAME = "user.db";
	private static final int DBVERSION = 1;
	private static final Class<?>[] clazz = { User.class,Baby.class,Favorite.class };

	public UserDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

}
