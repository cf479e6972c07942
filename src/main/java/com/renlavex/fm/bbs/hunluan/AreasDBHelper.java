package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tgb.lk.ahibernate.util.MyDBHelper;

/**
 * 地区数据库帮助类
 */

public class AreasDBHelper extends MyDBHelper {

	public static final String DBNAME = "area.db";// 数据库名称

	private static final int DBVERSION = 1;// 数据库版本
	public static final String DBFOLDER = "/databases/";
	/**
	 * With the usual "/data" data directory, getFullPath gives
	 * "/data/data/<package>/databases/area.db".
	 */
	public static final String DBPATH = Environment.getDataDirectory()
			.getAbsolutePath()
			+ "/data/";

	/**
	 * Areas is the only entity class handed to MyDBHelper.
	 */
	private static final Class<?>[] clazz = { Areas.class };
	public AreasDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public static String getFullPath(Context c) {
		return DBPATH + c.getPackageName() + DBFOLDER + DBNAME;
	}
}
