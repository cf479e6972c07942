/*
 * The news and media packages each have a StoryDBHelp over story_list.db. The test checks that
 * rows written through one helper are read back identically through the other and through the
 * media StoryDaoImpl. The same round trip runs twice, with the database file deleted in between,
 * so each helper in turn meets no file.
 */
package com.renlavex.fm.news.model.dao;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.renlavex.fm.bbs.hunluan.Story;
import com.renlavex.fm.media.model.StoryMeida;

/**
 * The current play list in story_list.db: the player stores it through the news StoryDBHelp,
 * NewsActivity empties it through the media one, and either may create the file.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayStoryDaoImplTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static Story story(String title, String mp3) {
		Story s = new Story();
		s.setTitle(title);
		s.setTime("03:12");
		s.setMp3_url(mp3);
		s.setPic_url("http://img.example/upload/system/story/img/5001.jpg");
		s.setAlbum("睡前故事");
		return s;
	}

	private void storeAndReadBack(PlayStoryDaoImpl writer, PlayStoryDaoImpl other) {
		// The writer starts from an empty table. The other helper must then see the two rows in
		// insert order with every field, and the media DAO must see the same _id. Finally a
		// deleteAll through the other helper must empty the writer's view.
		writer.deleteAll();
		writer.insert(story("小兔子乖乖", "http://img.example/a.mp3"));
		writer.insert(story("三只小猪", "http://img.example/b.mp3"));

		assertEquals(2, other.storyLength());
		List<Story> list = other.find();
		assertEquals("小兔子乖乖", list.get(0).getTitle());
		assertEquals("http://img.example/b.mp3", list.get(1).getMp3_url());
		assertEquals("睡前故事", list.get(1).getAlbum());
		assertEquals("03:12", list.get(1).getTime());
		List<StoryMeida> media = new com.renlavex.fm.media.model.dao.StoryDaoImpl(context).find();
		assertEquals("三只小猪", media.get(1).getTitle());
		assertEquals(list.get(1).get_id(), media.get(1).get_id());

		other.deleteAll();
		assertEquals(0, writer.storyLength());
	}

	@Test
	public void playListIsOneTableWhicheverHelperCreatesTheFile() {
		PlayStoryDaoImpl news = new PlayStoryDaoImpl(new StoryDBHelp(context));
		PlayStoryDaoImpl media = new PlayStoryDaoImpl(new com.renlavex.fm.media.model.dao.StoryDBHelp(context));
		// The player's helper first.
		storeAndReadBack(news, media);

		context.deleteDatabase("story_list.db");
		news = new PlayStoryDaoImpl(new StoryDBHelp(context));
		// In this round the media helper reads before anything is written, and the count of 0
		// shows it started from no file.
		media = new PlayStoryDaoImpl(new com.renlavex.fm.media.model.dao.StoryDBHelp(context));
		// NewsActivity's helper first.
		assertEquals(0, media.storyLength());
		storeAndReadBack(news, media);
	}
}
