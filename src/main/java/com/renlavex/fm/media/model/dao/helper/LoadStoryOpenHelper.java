/*
 * Creates and upgrades the SQLite table of stored stories, with an autoincrement id plus title,
 * time, path and album text columns. A new database gets every column from onCreate, while a
 * version 1 database gains the album column in onUpgrade.
 */
package com.renlavex.fm.media.model.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LoadStoryOpenHelper extends SQLiteOpenHelper{
	
	
	private static final String DB_TABLE = "load_storys";
	public final String DB_NAME ="load_story.db";
	public final int DB_VERSION = 2;
	
	public static final String KEY_ID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TIME = "time";
	public static final String KEY_PATH = "path";
	public static final String KEY_ALBUM = "album";

	private static final String DB_CREATE = "CREATE TABLE "+DB_TABLE+" ("
			+ KEY_ID+" integer primary key autoincrement, "
			+ KEY_TITLE+" text, "
			+ KEY_TIME+" text,"
			+ KEY_PATH+" text, "
			+ KEY_ALBUM+" text);";
	
	//配置排序的常量
	public final String STORY_ORDER = "_id DESC" ;
	
	/**
	 * The database file name and schema version come from the caller, so the caller's values
	 * decide whether onCreate or onUpgrade runs.
	 */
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
		
		System.out.println("oldVersion :"+oldVersion);
		System.out.println("newVersion :"+newVersion);
		// Only the exact step from version 1 to 2 changes the schema; any other pair of versions
		// leaves the table as it is.
		if(oldVersion==1 && newVersion==2)updateDB_1_to_2(db);
	}

	private void updateDB_1_to_2(SQLiteDatabase db){
		db.execSQL("ALTER TABLE "+DB_TABLE+" ADD COLUMN "+KEY_ALBUM +" ;");
	}
	

}
