/*
 * Story table access on the news database: bulk insert and delete, lookups by local id, web id or
 * book name, and the downloaded and history lists, which are picked by whether path_download and
 * time_lastPlay are filled.
 */
package com.renlavex.fm.news.model.dao;

import android.content.Context;

import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.helper.NewsDBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;

public class StoryDaoImpl extends BaseDaoImpl<Story> {

	public StoryDaoImpl(Context context) {
		super(new NewsDBHelper(context));
	}

	public void deleteAll() {
		List<Story> storyList = find();
		for (Story story : storyList) {
			delete(story.getId());
		}
	}

	public List<Story> insertAll(List<Story> storyList) {
		for (Story story : storyList) {
			// The value returned by insert is cast to int and stored, so callers get the same list
			// back with row ids set.
			long id = insert(story);
			story.setId((int) id);
		}
		return storyList;
	}

	public List<Story> getListByIds(String[] ids) {
		List<Story> storyList = new ArrayList<Story>();
		for (int i = 0; i < ids.length; i++) {
			// -1 marks an id that failed to parse; such entries, and ids with no row, are skipped,
			// so {"3","x"} yields at most story 3.
			int id = -1;
			try {
				id = Integer.parseInt(ids[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (id > -1) {
				Story story = get(id);
				if (story != null) {
					storyList.add(story);
				}
			}
		}
		return storyList;
	}

	public List<Story> getListByWebIds(String[] webIds) {
		List<Story> storyList = new ArrayList<Story>();
		for (int i = 0; i < webIds.length; i++) {
			List<Story> rows = rawQuery("SELECT * FROM story WHERE id_story = ?;", new String[] { String.valueOf(webIds[i]) });
			storyList.addAll(rows);
		}
		return storyList;
		
	}

    /**
     * 
     * @return 已下载的故事列表.
     */
	public List<Story> getDownloadedList() {
		return rawQuery("SELECT * FROM story WHERE path_download IS  NOT  NULL  AND  path_download != '' ",null);
	}
	
	public List<Story> getHistoryList() {
		// Keeps only stories whose last play time is non-empty and not '0', in ascending order of
		// that column.
		return rawQuery("SELECT * FROM story WHERE time_lastPlay IS  NOT  NULL  AND  time_lastPlay != '' AND  time_lastPlay != '0' ORDER BY time_lastPlay ",null);
	}
	
	public List<Story> getListByBookname(String bookname) {
		return rawQuery("SELECT * FROM story WHERE bookname = ?;", new String[] { String.valueOf(bookname) });
	}
	
}
