/*
 * Tests for news.db queries. Each test starts from the four stories that setUp inserts with
 * insertAll, and stored keeps the list insertAll returns, whose database ids the id tests rely on.
 */
package com.renlavex.fm.news.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renlavex.fm.news.model.Story;

/** The story queries of news.db that the download, history, book and favourite screens read. */
@RunWith(RobolectricTestRunner.class)
public class StoryDaoImplTest {

	private StoryDaoImpl dao;
	private List<Story> stored;

	@Before
	public void setUp() {
		dao = new StoryDaoImpl(RuntimeEnvironment.getApplication());
		List<Story> list = new ArrayList<Story>();
		// The rows cover the edge cases: download paths set, null, empty and set, and last play
		// times 300, 0, 100 and 0.
		list.add(story("101", "小兔子乖乖", "睡前故事", "/sdcard/babystory/101.mp3", 300L));
		list.add(story("102", "三只小猪", "睡前故事", null, 0L));
		list.add(story("103", "龟兔赛跑", "睡前故事2", "", 100L));
		list.add(story("104", "丑小鸭", "童话", "/sdcard/babystory/104.mp3", 0L));
		stored = dao.insertAll(list);
	}

	private static Story story(String webId, String name, String book, String download, long lastPlay) {
		Story s = new Story();
		s.setStoryid(webId);
		s.setName(name);
		s.setBookname(book);
		s.setMediaPath("http://img.example/upload/system/story/mp3/" + webId + ".mp3");
		s.setDownloadPath(download);
		s.setLastTimePlay(lastPlay);
		return s;
	}

	private static List<String> names(List<Story> list) {
		List<String> names = new ArrayList<String>();
		for (Story s : list) {
			names.add(s.getName());
		}
		return names;
	}

	@Test
	public void downloadedAndHistoryListsKeepOnlyStoriesWithAPathOrAPlayTime() {
		List<Story> downloaded = dao.getDownloadedList();
		// Only stories with a non-empty download path count. A null path and "" are both left out.
		assertEquals(Arrays.asList("小兔子乖乖", "丑小鸭"), names(downloaded));
		assertEquals("/sdcard/babystory/104.mp3", downloaded.get(1).getDownloadPath());

		// Never played (0) is left out; played ones come oldest first.
		List<Story> history = dao.getHistoryList();
		// The order is ascending by time_lastPlay: 100 comes before 300, and the two rows at 0 are
		// absent.
		assertEquals(Arrays.asList("龟兔赛跑", "小兔子乖乖"), names(history));
		assertEquals(300L, history.get(1).getLastTimePlay());

		// Playing a story (the player writes time_lastPlay back) puts it into the history.
		Story played = stored.get(3);
		// Once updated to 500, the story joins the history at the end, as the newest play.
		played.setLastTimePlay(500L);
		dao.update(played);
		assertEquals(Arrays.asList("龟兔赛跑", "小兔子乖乖", "丑小鸭"), names(dao.getHistoryList()));
	}

	@Test
	public void bookNameMatchesExactly() {
		List<Story> book = dao.getListByBookname("睡前故事");
		assertEquals(Arrays.asList("小兔子乖乖", "三只小猪"), names(book));
		assertEquals("102", book.get(1).getStoryid());
		// A prefix of the book name matches nothing, so the query is an exact comparison.
		assertTrue(dao.getListByBookname("睡前").isEmpty());
		// Read again and played since, it is still the same story, in a set too.
		Story again = dao.getListByBookname("睡前故事").get(0);
		// The copy has a different last play time (900 against 300) yet is found in the set. Story
		// equality and hash therefore do not depend on time_lastPlay.
		again.setLastTimePlay(900L);
		assertTrue(new HashSet<Story>(book).contains(again));
	}

	@Test
	public void idsFromAFavouriteListComeBackInListOrderSkippingUnknownAndBadIds() {
		int first = stored.get(0).getId();
		int third = stored.get(2).getId();
		assertTrue(first > 0 && third > first);
		// FavoriteDetailActivity splits the stored "3,7," into ids.
		String[] ids = (third + ",x,9999," + first + ",").split(",");
		List<Story> list = dao.getListByIds(ids);
		assertEquals(Arrays.asList("龟兔赛跑", "小兔子乖乖"), names(list));
		assertEquals(first, list.get(1).getId());
		assertTrue(dao.getListByIds(new String[0]).isEmpty());
	}
}
