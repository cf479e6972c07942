/*
 * Creates and upgrades the SQLite file behind LoadStoryAdapter. A fresh file gets the full
 * ten-column load_storys table from DB_CREATE, and an older file is brought to DB_VERSION by ALTER
 * TABLE steps that onUpgrade picks by its old version.
 */
package com.renlavex.fm.media.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoadStoryOpenHelper extends SQLiteOpenHelper {
	public final String DB_NAME = "load_story.db";

	public static final String DB_TABLE = "load_storys";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files, and each new step
	 * needs its own oldVersion check there.
	 */
	public static final int DB_VERSION = 3;

	public static final String KEY_ID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TIME = "time";
	public static final String KEY_PATH = "path";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_IS_ALREADY = "is_already";
	public static final String KEY_ARTICAL_ID = "artical_id";
	public static final String KEY_MP3_PATH = "mp3_path";
	public static final String KEY_ISHD = "ishd";
	public static final String KEY_FLAG = "flag";
	/**
	 * LoadStoryAdapter.showAllData reads this to list the highest _id, the last inserted row,
	 * first.
	 */
	public final String STORY_ORDER = KEY_ID + " DESC";

	/**
	 * A fresh install runs only this and never onUpgrade. Here is_already has no default, while
	 * the version 3 upgrade gives old rows 'true'.
	 */
	private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE + " ("
			+ KEY_ID + " integer primary key autoincrement, " + KEY_TITLE
			+ " text, " + KEY_TIME + " text," + KEY_PATH + " text, "
			+ KEY_ALBUM + " text," + KEY_IS_ALREADY + " text," + KEY_ARTICAL_ID
			+ " text," + KEY_MP3_PATH + " text," + KEY_ISHD + " text,"
			+ KEY_FLAG + " text" + ");";

	public LoadStoryOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps run in order from the old version, so a version 1 file gets both.
		if (oldVersion < 2) {
			updateDB_1_to_2(db);
		}
		// A version 2 file runs only this step.
		if (oldVersion < 3) {
			updateDB_2_to_3(db);
		}
	}

	/**
	 * Version 2 added the album column; rows that already exist get null for it.
	 */
	private void updateDB_1_to_2(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + DB_TABLE + " ADD COLUMN " + KEY_ALBUM + " ;");
	}

	/**
	 * The columns are added without types, which SQLite accepts; rows that already exist read null
	 * in each one except is_already.
	 */
	private void updateDB_2_to_3(SQLiteDatabase db) {
		String sql = "ALTER TABLE " + DB_TABLE + " ADD COLUMN " + KEY_ISHD
				+ "  ;";
		db.execSQL(sql);
		sql = "ALTER TABLE " + DB_TABLE + " ADD COLUMN " + KEY_FLAG + "  ;";
		db.execSQL(sql);
		// Existing rows read 'true' for is_already after the upgrade, and later inserts set it
		// from the LoadStory.
		sql = "ALTER TABLE " + DB_TABLE + " ADD COLUMN " + KEY_IS_ALREADY
				+ " TEXT DEFAULT 'true' ;";
		db.execSQL(sql);
		sql = "ALTER TABLE " + DB_TABLE + " ADD COLUMN " + KEY_ARTICAL_ID
				+ "  ;";
		db.execSQL(sql);
		sql = "ALTER TABLE " + DB_TABLE + " ADD COLUMN " + KEY_MP3_PATH
				+ "  ;";
		db.execSQL(sql);
	}
}
