/*
 * Checks the first launch. A row is seeded into the downloads database through StoryInsert and
 * LoadStoryAdapter, then the splash is run through launch. The test expects the splash to open
 * NewsActivity and to copy the row into the story table in the form the app reads. A second launch
 * must not copy the row again, and the home tab then fills its shelf from the stub server.
 */
package com.renlavex.fm.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.hunluan.StoryInsert;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.news.activity.NewsActivity;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

/**
 * The start: the launcher's splash imports the stories downloaded before (load_story.db) once, then
 * opens the home tab, which fills its shelf from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void launcherImportsDownloadsOnceAndOpensHomeWithServerShelf() {
		LoadStoryAdapter downloads = new LoadStoryAdapter(RuntimeEnvironment.getApplication());
		// The database is opened, written and closed before the splash runs, so the import sees
		// the committed row.
		downloads.open();
		StoryInsert.storyInsert("小红帽", "05:10", "/sdcard/myStoryImg/5001.png", "格林童话", "true",
				"http://img.example/upload/system/story/mp3/5001.mp3", null, "5001", downloads, "0");
		downloads.close();

		Intent next = launch();
		assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
		StoryDaoImpl stories = new StoryDaoImpl(RuntimeEnvironment.getApplication());
		List<Story> imported = stories.find();
		assertEquals(1, imported.size());
		assertEquals("小红帽", imported.get(0).getName());
		assertEquals("格林童话", imported.get(0).getBookname());
		assertEquals("05:10", imported.get(0).getTime());
		assertEquals("file:///sdcard/myStoryImg/5001.png", imported.get(0).getPicPath());
		assertTrue(imported.get(0).getDownloadPath().endsWith("/myStoryImg/小红帽.mp3"));
		// A second launch over the same databases leaves the count at 1, so the import happens
		// only once.
		launch();
		assertEquals(1, stories.find().size());

		// Reuses the intent the splash sent, as the app would deliver it.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, next).setup().get();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		TestSupport.waitFor("the shelf", () -> shelf.getAdapter().getCount() > 0);
	}

	/** Starts the splash and returns what it opens after its two seconds. */
	private static Intent launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper clock by two seconds so the splash's delayed start runs; with a
		// shorter idle, getNextStartedActivity would return null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(welcome).getNextStartedActivity();
	}
}
