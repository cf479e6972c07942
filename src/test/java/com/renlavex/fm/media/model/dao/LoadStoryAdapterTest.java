/*
 * Tests the downloaded-story store and the download list's adapter. Two tests write rows through
 * StoryInsert.storyInsert into LoadStoryAdapter. The first checks ordering, the empty-table result
 * and deletion. The second plants a version 1 database file first to exercise the upgrade. The
 * third builds LoadAdapter rows from LoadStory objects whose covers are real PNG files, passing
 * each row back as convertView.
 */
package com.renlavex.fm.media.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.StoryInsert;
import com.renlavex.fm.media.activity.adapter.LoadAdapter;
import com.renlavex.fm.media.model.LoadStory;

@RunWith(RobolectricTestRunner.class)
public class LoadStoryAdapterTest {

	@Test
	public void insertedStoriesComeBackNewestFirstAndEmptyTableGivesNull() {
		LoadStoryAdapter adapter = new LoadStoryAdapter(RuntimeEnvironment.getApplication());
		adapter.open();
		// An empty table yields null rather than an empty array, so callers must check for null.
		assertNull(adapter.showAllData());
		StoryInsert.storyInsert("小兔子乖乖", "03:12", "/sdcard/myStoryImg/a.png", "睡前故事", "1",
				"http://img.example/a.mp3", null, "11", adapter, "0");
		StoryInsert.storyInsert("三只小猪", "04:00", "/sdcard/myStoryImg/b.png", "童话", "1",
				"http://img.example/b.mp3", null, "12", adapter, "0");
		// The newest row comes first: 三只小猪, inserted second, is index 0.
		LoadStory[] all = adapter.showAllData();
		assertEquals(2, all.length);
		assertEquals("三只小猪", all[0].title);
		assertEquals("http://img.example/b.mp3", all[0].mp3_path);
		assertEquals("小兔子乖乖", all[1].title);
		assertEquals("睡前故事", all[1].album);
		// Rows are deleted by their ID, leaving one of the two.
		adapter.deleteOneDate(all[0].ID);
		assertEquals(1, adapter.showAllData().length);
	}

	@Test
	public void versionOneFileGetsEveryColumnOnUpgrade() {
		Application app = RuntimeEnvironment.getApplication();
		// The adapter opens the file at getDatabasePath. Its directory may not exist yet in a
		// fresh sandbox, so it is created first.
		File file = app.getDatabasePath("load_story.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The version 1 schema has only _id, title, time and path. Setting version 1 makes the
		// adapter's helper run its upgrade when it opens the file.
		v1.execSQL("CREATE TABLE load_storys (_id integer primary key autoincrement, title text, time text, path text);");
		v1.execSQL("INSERT INTO load_storys (title, time, path) VALUES ('小兔子乖乖', '03:12', '/sdcard/myStoryImg/a.png')");
		v1.setVersion(1);
		v1.close();
		LoadStoryAdapter adapter = new LoadStoryAdapter(app);
		adapter.open();
		StoryInsert.storyInsert("三只小猪", "04:00", "/sdcard/myStoryImg/b.png", "童话", "1",
				"http://img.example/b.mp3", null, "12", adapter, "0");
		LoadStory[] all = adapter.showAllData();
		assertEquals(2, all.length);
		// After the upgrade the new row keeps every column, and the old row keeps its title and
		// reads is_already as "true".
		assertEquals("童话", all[0].album);
		assertEquals("12", all[0].artical_id);
		assertEquals("小兔子乖乖", all[1].title);
		assertEquals("true", all[1].is_already);
	}

	/** The download list's rows: 640x480 and 320x240 covers bind, a row without a cover shows none. */
	@Test
	public void listRowsBindOrdinaryCoversAndRecycledRowsDropTheOldOne() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ArrayList<LoadStory> stories = new ArrayList<LoadStory>();
		// Each pair is a cover's width and height; {0, 0} means no file and an empty path.
		for (int[] size : new int[][] { { 640, 480 }, { 320, 240 }, { 0, 0 } }) {
			LoadStory story = new LoadStory();
			story.title = "故事" + size[0];
			story.time = "192";
			story.path = "";
			if (size[0] > 0) {
				File png = new File(app.getFilesDir(), size[0] + ".png");
				// ImageIO writes a real PNG, so the adapter decodes an actual image of that size.
				ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", png);
				story.path = png.getPath();
			}
			stories.add(story);
		}
		LoadAdapter adapter = new LoadAdapter(app, stories, false, false, 0);
		ListView parent = new ListView(app);
		View row = adapter.getView(0, null, parent);
		assertNotNull(((ImageView) row.findViewById(R.id.load_img_pic)).getDrawable());
		// Row 0's view is passed back as convertView, so position 1 is bound into a reused row.
		row = adapter.getView(1, row, parent);
		assertNotNull(((ImageView) row.findViewById(R.id.load_img_pic)).getDrawable());
		// Position 2 has an empty path, so the reused row must drop the previous cover and show no
		// drawable.
		row = adapter.getView(2, row, parent);
		assertNull(((ImageView) row.findViewById(R.id.load_img_pic)).getDrawable());
	}
}
