/*
 * Parsing tests on fixed JSON strings, with no server or activity involved. Robolectric supplies
 * the Android org.json classes that BookBiz and StoryBiz read with. Each test also feeds truncated
 * input to show how each parser fails: BookBiz returns an empty list, while StoryBiz throws.
 */
package com.renlavex.fm.news.model.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.Story;

/** The catalogue answers (shelf/age/recommend and a book's stories) as BookBiz and StoryBiz read them. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueParseTest {

	/**
	 * Two shelves. The first holds three books at level 1, 2 and 0 and lists every picture field
	 * on the shelf and on the first book. The second shelf has no "data" array at all.
	 */
	private static final String SHELF = "{\"artical\":["
			+ "{\"category_id\":\"10\",\"title\":\"睡前故事\",\"pic_url\":\"http://img.example/10.png\","
			+ "\"heng_big_pic_url\":\"http://img.example/10b.png\",\"heng_pic_url\":\"http://img.example/10s.png\","
			+ "\"heng_pic_url_top\":\"http://img.example/10t.png\",\"data\":["
			+ "{\"category_id\":\"101\",\"title\":\"小兔子\",\"desctext\":\"兔子的故事\",\"pic_url\":\"http://img.example/101.png\","
			+ "\"heng_big_pic_url\":\"http://img.example/101b.png\",\"heng_pic_url\":\"http://img.example/101s.png\","
			+ "\"heng_pic_url_top\":\"http://img.example/101t.png\",\"level\":\"1\"},"
			+ "{\"category_id\":\"102\",\"title\":\"三只小猪\",\"level\":\"2\"},"
			+ "{\"category_id\":\"103\",\"title\":\"丑小鸭\",\"level\":\"0\"}]},"
			+ "{\"category_id\":\"20\",\"title\":\"童话\"}]}";

	@Test
	public void shelfJsonBecomesABookTree() {
		List<Book> shelves = BookBiz.getBookListByDTOList(SHELF);
		assertEquals(2, shelves.size());
		Book shelf = shelves.get(0);
		assertEquals(10, shelf.getBookId());
		assertEquals("睡前故事", shelf.getTitle());
		assertEquals("http://img.example/10.png", shelf.getPicPathIcon());
		// The recommend picture is read from "heng_pic_url_top". The icon is read from "pic_url".
		assertEquals("http://img.example/10t.png", shelf.getPicPathRecommend());
		assertEquals(3, shelf.getBookList().size());

		Book rabbit = shelf.getBookList().get(0);
		assertEquals(101, rabbit.getBookId());
		assertEquals("兔子的故事", rabbit.getDesctext());
		assertEquals("http://img.example/101b.png", rabbit.getPicPathBig());
		assertEquals("http://img.example/101s.png", rabbit.getPicPathSmall());
		// Levels map as the assertions show: 1 gives new only, 2 gives hot only, and 0 gives
		// neither.
		assertTrue(rabbit.isNew() && !rabbit.isHot());
		assertTrue(shelf.getBookList().get(1).isHot() && !shelf.getBookList().get(1).isNew());
		Book plain = shelf.getBookList().get(2);
		assertFalse(plain.isNew() || plain.isHot());
		// A shelf without "data" has no books.
		assertTrue(shelves.get(1).getBookList().isEmpty());

		// Cut short (e.g. a broken cache): no shelves.
		assertTrue(BookBiz.getBookListByDTOList(SHELF.substring(0, 60)).isEmpty());
		// An answer without "artical": no shelves either.
		assertTrue(BookBiz.getBookListByDTOList("{\"code\":0}").isEmpty());
	}

	/**
	 * The first story carries one mp3 and one img attachment. The second has no "attach" key.
	 */
	private static final String STORIES = "{\"artical\":["
			+ "{\"tid\":\"5001\",\"title\":\"睡前故事\",\"subject\":\"小兔子乖乖\",\"content\":\"03:12\",\"attach\":["
			+ "{\"type\":\"mp3\",\"attachurl\":\"http://img.example/upload/system/story/mp3/5001.mp3\"},"
			+ "{\"type\":\"img\",\"attachurl\":\"http://img.example/upload/system/story/img/5001.jpg\"}]},"
			+ "{\"tid\":\"5002\",\"title\":\"睡前故事\",\"subject\":\"三只小猪\",\"content\":\"04:00\"}]}";

	@Test
	public void storyJsonBecomesStoriesOfTheBook() {
		List<Story> stories = StoryBiz.getStoryListByDTO(STORIES);
		assertEquals(2, stories.size());
		Story first = stories.get(0);
		assertEquals("5001", first.getStoryid());
		assertEquals("睡前故事", first.getBookname());
		assertEquals("小兔子乖乖", first.getName());
		assertEquals("03:12", first.getTime());
		// Attachments are told apart by "type": "mp3" fills the media path and "img" fills the
		// picture path.
		assertEquals("http://img.example/upload/system/story/mp3/5001.mp3", first.getMediaPath());
		assertEquals("http://img.example/upload/system/story/img/5001.jpg", first.getPicPath());
		// No attachments: no media or picture.
		assertEquals("三只小猪", stories.get(1).getName());
		assertNull(stories.get(1).getMediaPath());
		assertNull(stories.get(1).getPicPath());

		// Cut short: the JSON error comes out as the NullPointerException the method declares.
		try {
			// Unlike BookBiz with the same 60-character cut, StoryBiz throws. The JSONException is
			// kept as the cause of the NullPointerException.
			StoryBiz.getStoryListByDTO(STORIES.substring(0, 60));
			fail("malformed story list parsed");
		} catch (NullPointerException e) {
			assertTrue(e.getCause() instanceof JSONException);
		}
	}
}
