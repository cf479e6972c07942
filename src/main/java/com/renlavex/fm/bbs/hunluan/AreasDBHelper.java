package com.renlavex.fm.bbs.hunluan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.tgb.lk.ahibernate.util.MyDBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 地区数据库帮助类
 */

public class AreasDBHelper extends MyDBHelper {

	public static final String DBNAME = "area.db";// 数据库名称

	private static final int DBVERSION = 1;// 数据库版本
	public static final String DBFOLDER = "/databases/";
	/**
	 * With the usual "/data" data directory, DBPATH + package + DBFOLDER + DBNAME is
	 * "/data/data/<package>/databases/area.db", where getFullPath's getDatabasePath points on a device.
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
		// 预置的地区库：第一次使用时从 assets/area.db 复制过来
		File db = new File(getFullPath(context));
		if (!db.exists()) {
			try {
				db.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(DBNAME);
				OutputStream out = new FileOutputStream(db);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public static String getFullPath(Context c) {
		// the file the helper opens (DBPATH + package + DBFOLDER + DBNAME on a device)
		return c.getDatabasePath(DBNAME).getPath();
	}
}
