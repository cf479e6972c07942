package com.renlavex.fm.media.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renlavex.fm.bbs.hunluan.StoryInsert;
import com.renlavex.fm.media.model.LoadStory;

@RunWith(RobolectricTestRunner.class)
public class LoadStoryAdapterTest {

	@Test
	public void insertedStoriesComeBackNewestFirstAndEmptyTableGivesNull() {
		LoadStoryAdapter adapter = new LoadStoryAdapter(RuntimeEnvironment.getApplication());
		adapter.open();
		assertNull(adapter.showAllData());
		StoryInsert.storyInsert("小兔子乖乖", "03:12", "/sdcard/myStoryImg/a.png", "睡前故事", "1",
				"http://img.example/a.mp3", null, "11", adapter, "0");
		StoryInsert.storyInsert("三只小猪", "04:00", "/sdcard/myStoryImg/b.png", "童话", "1",
				"http://img.example/b.mp3", null, "12", adapter, "0");
		LoadStory[] all = adapter.showAllData();
		assertEquals(2, all.length);
		assertEquals("三只小猪", all[0].title);
		assertEquals("http://img.example/b.mp3", all[0].mp3_path);
		assertEquals("小兔子乖乖", all[1].title);
		assertEquals("睡前故事", all[1].album);
		adapter.deleteOneDate(all[0].ID);
		assertEquals(1, adapter.showAllData().length);
	}
}
