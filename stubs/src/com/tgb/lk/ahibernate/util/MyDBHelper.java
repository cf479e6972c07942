/*
 * Stand-in for the AHibernate library (com.tgb.lk.ahibernate), which no package registry serves:
 * written from the app's callers. An SQLiteOpenHelper that creates the table of every listed
 * entity class in onCreate and recreates them in onUpgrade.
 */
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName, CursorFactory factory,
			int databaseVersion, Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableHelper.createTablesByClasses(db, modelClasses);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableHelper.dropTablesByClasses(db, modelClasses);
		onCreate(db);
	}
}
