/*
 * Maps LoadStory records to and from rows of a local SQLite table. insert writes every field
 * except the id, and showAllData reads all rows into an array with the newest first. Each query
 * method looks up one column by _id, title or artical_id. The db handle is shared: close() sets it
 * to null, and the query and update methods reopen it from the helper, while insert and
 * deleteOneDate do not.
 */
package com.renlavex.fm.media.model.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.renlavex.fm.media.model.LoadStory;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the load_storys table in load_story.db. open() or openReadable() must run first, because they
 * create the helper that the other methods reopen through.
 */
public class LoadStoryAdapter {
	/**
	 * These column names repeat those in LoadStoryOpenHelper and must match its DB_CREATE, or the
	 * queries below fail.
	 */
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
	 * Same file name as the helper's own DB_NAME field; deleteDatabase removes this file.
	 */
	private static final String DB_NAME = "load_story.db";
	private static final String DB_TABLE = "load_storys";

	private SQLiteDatabase db;
	private LoadStoryOpenHelper loadStoryOpenHelper;
	private Context context;

	public LoadStoryAdapter(Context _context) {
		context = _context;
	}

	/**
	 * Builds a new helper on every call and keeps the writable handle in db.
	 */
	public void open() throws SQLiteException {
		loadStoryOpenHelper = new LoadStoryOpenHelper(context, DB_NAME, null,
				 LoadStoryOpenHelper.DB_VERSION);
		db = loadStoryOpenHelper.getWritableDatabase();
	}

	/**
	 * Same as open, but asks the helper for a readable handle.
	 */
	public void openReadable() throws SQLiteException {
		loadStoryOpenHelper = new LoadStoryOpenHelper(context, DB_NAME, null,
				 LoadStoryOpenHelper.DB_VERSION);
		db = loadStoryOpenHelper.getReadableDatabase();
	}
 
	/**
	 * Setting db to null is what lets the query and update methods later reopen it through the
	 * kept helper.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Leaves _id out so the table's autoincrement assigns it, and returns that new row id, or -1
	 * when the insert fails. Unlike the queries, it does not reopen db, so open() must have run
	 * since the last close().
	 */
	public long insert(LoadStory _loadStory) {
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_TITLE, _loadStory.title);
		newValues.put(KEY_TIME, _loadStory.time);
		newValues.put(KEY_PATH, _loadStory.path);
		newValues.put(KEY_ALBUM, _loadStory.album);
		newValues.put(KEY_IS_ALREADY, _loadStory.is_already);
		newValues.put(KEY_ARTICAL_ID, _loadStory.artical_id);
		newValues.put(KEY_MP3_PATH, _loadStory.mp3_path);
		newValues.put(KEY_ISHD, _loadStory.ishd);
		newValues.put(KEY_FLAG, _loadStory.flag);
		return db.insert(DB_TABLE, null, newValues);
	}

	/**
	 * Returns the count of rows deleted, which is 0 when no row has this id; like insert, it needs
	 * an open db.
	 */
	public long deleteOneDate(long id) {
		return db.delete(DB_TABLE, KEY_ID + "=" + id, null);
	}

	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DB_NAME);
	}

	/**
	 * Rows come back newest first through the helper's STORY_ORDER; an empty table gives null
	 * rather than an empty array.
	 */
	public LoadStory[] showAllData() {
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor result = db.query(
				DB_TABLE,
				new String[] { KEY_ID, KEY_TITLE, KEY_TIME, KEY_PATH,
						KEY_ALBUM, KEY_IS_ALREADY, KEY_ARTICAL_ID,
						KEY_MP3_PATH, KEY_ISHD, KEY_FLAG }, null,
				null, null, null, loadStoryOpenHelper.STORY_ORDER);
		return convertToLoadStories(result);
	}

	/**
	 * Column 0 is _id because it leads the projection in showAllData; the other columns are found
	 * by name. The cursor is closed on both the empty and the filled path, and N rows fill
	 * stories[0..N-1] in cursor order.
	 */
	private LoadStory[] convertToLoadStories(Cursor cursor) {
		int resultCounts = cursor.getCount();
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		LoadStory[] stories = new LoadStory[resultCounts];
		for (int i = 0; i < resultCounts; i++) {
			stories[i] = new LoadStory();
			stories[i].ID = cursor.getInt(0);
			stories[i].title = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_TITLE));
			stories[i].time = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_TIME));
			stories[i].path = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_PATH));
			stories[i].album = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_ALBUM));
			stories[i].is_already = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_IS_ALREADY));
			stories[i].artical_id = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_ARTICAL_ID));
			stories[i].mp3_path = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_MP3_PATH));
			stories[i].ishd = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_ISHD));
			stories[i].flag = cursor.getString(cursor
					.getColumnIndex(LoadStoryAdapter.KEY_FLAG));
			cursor.moveToNext();
		}

		cursor.close();
		return stories;
	}

	/**
	 * Returns every _id as a string; with no ORDER BY, the order is whatever SQLite yields, and an
	 * empty table gives an empty list.
	 */
	public List<String> queryLocalId() {
		List<String> list = new ArrayList<String>();
		String sql = "select _id from " + DB_TABLE + " ";
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String _id = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_ID));
				list.add(_id);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * The loop keeps the last row read. Since _id is the primary key there is at most one such
	 * row, and null comes back when none matches.
	 */
	public String queryPath(String _id) {
		String sql = "select path from " + DB_TABLE + " where _id = ?";
		String path = null;
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { _id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				path = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_PATH));
			}
		}
		cursor.close();
		return path;
	}

	public String queryTitle(String _id) {
		String sql = "select title from " + DB_TABLE + " where _id = ?";
		String title = null;
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { _id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				title = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_TITLE));
			}
		}
		cursor.close();
		return title;
	}

	/**
	 * title has no unique constraint, so when several rows share a title, the one read last wins;
	 * null comes back when none match.
	 */
	public String queryIsAlready(String title) {
		String sql = "select is_already from " + DB_TABLE + " where title = ?";
		String already = null;
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { title });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				already = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_IS_ALREADY));
			}
		}
		cursor.close();
		return already;
	}

	/**
	 * Same last-row-wins rule as queryIsAlready applies to repeated titles.
	 */
	public String queryId(String title) {
		String sql = "select _id from " + DB_TABLE + " where title = ?";
		String id = null;
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { title });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_ID));
			}
		}
		cursor.close();
		return id;
	}

	/**
	 * artical_id is not unique either, so the _id of the last matching row is returned, or null.
	 */
	public String queryIdFromArticalId(String artical_id) {
		String sql = "select _id from " + DB_TABLE + " where artical_id = ?";
		String id = null;
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { artical_id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_ID));
			}
		}
		cursor.close();
		return id;
	}

	/**
	 * Gives null both when no row matches and when the stored artical_id is null.
	 */
	public String queryArticalId(String id) {
		String sql = "select artical_id from " + DB_TABLE + " where _id = ?";
		String articalId = null;
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				articalId = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_ARTICAL_ID));
			}
		}
		cursor.close();
		return articalId;
	}

	/**
	 * As with queryArticalId, null covers both a missing row and a null flag.
	 */
	public String queryFlag(String id) {
		String sql = "select flag from " + DB_TABLE + " where _id = ?";
		String flag = null;
		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				flag = cursor.getString(cursor
						.getColumnIndex(LoadStoryAdapter.KEY_FLAG));
			}
		}
		cursor.close();
		return flag;
	}

	/**
	 * After close(), this reopens through getReadableDatabase, which in SQLiteOpenHelper normally
	 * returns the same writable database, so the update still applies. An id with no row changes
	 * nothing.
	 */
	public void updateIsAlready(int id, String isAlready) {

		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_IS_ALREADY, isAlready);
		db.update(DB_TABLE, values, KEY_ID + "=" + id, null);
	}
	
	/**
	 * Follows the same reopen and where-clause rules as updateIsAlready, for the flag column.
	 */
	public void updateFlag(int id, String flag) {

		if (db == null)
			this.db = loadStoryOpenHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_FLAG, flag);
		db.update(DB_TABLE, values, KEY_ID + "=" + id, null);
	}
}
