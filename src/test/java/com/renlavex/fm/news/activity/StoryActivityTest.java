/*
 * Tests for StoryActivity, which is reached the way a user reaches it: NewsActivity's first shelf,
 * then BookActivity's first book. The intent BookActivity starts is captured and used for two
 * launches of the story list. The server is shared by the class and the NetworkGate is replaced
 * for each test. A second test calls ClipCoverImageLoadingListener and StoryAdapter directly, with
 * no activity.
 */
package com.renlavex.fm.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.news.activity.adapter.StoryAdapter;
import com.renlavex.fm.news.activity.listener.ClipCoverImageLoadingListener;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;
import com.renlavex.fm.util.DPIUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/** A book's story list: the retry panel after a failed fetch and its reload; stored stories first, then the new ones; its rows. */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

	private NetworkGate gate;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void installGate() {
		gate = NetworkGate.install();
	}

	@After
	public void removeGate() {
		gate.uninstall();
	}

	@Test
	public void failedFetchReloadsThenStoredStoriesShowAtOnceAndNewOnesAreAdded() {
		// The intent is built before the gate goes DOWN, because building it needs the home shelf
		// and the book list from the server.
		Intent intent = storiesOfFirstBook();
		gate.set(NetworkGate.State.DOWN);
		StoryActivity first = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
		// The title comes from the intent, so it shows even though the fetch fails.
		assertEquals("格林童话", ((TextView) first.findViewById(R.id.top)).getText().toString());
		final View panel = first.findViewById(R.id.rl_wanglibugeili);
		TestSupport.waitFor("the retry panel", () -> panel.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) first.findViewById(R.id.listview)).getAdapter().getCount());

		gate.set(NetworkGate.State.OPEN);
		first.findViewById(R.id.iv_wanglibugeili_cxjz).performClick();
		final ListView list = (ListView) first.findViewById(R.id.listview);
		TestSupport.waitFor("the stories", () -> list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, panel.getVisibility());
		// After the reload, the three stories must both be listed and be stored in news.db under
		// the book's name.
		StoryDaoImpl dao = new StoryDaoImpl(first);
		List<Story> stored = dao.getListByBookname("格林童话");
		assertEquals(Arrays.asList("小红帽", "白雪公主", "青蛙王子"), names(list.getAdapter()));
		assertEquals(3, stored.size());

		// one story is new to this device: the two stored show at once, then the third joins them
		dao.delete(stored.get(2).getId());
		// With the gate on HOLD, the second launch must list the two stored stories right after
		// setup, with no wait. The later wait on "count != 2" catches any change. The exact list
		// and the stored size of 3 then show the third story was added once and not duplicated.
		gate.set(NetworkGate.State.HOLD);
		StoryActivity again = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
		final ListView listAgain = (ListView) again.findViewById(R.id.listview);
		assertEquals(Arrays.asList("小红帽", "白雪公主"), names(listAgain.getAdapter()));
		gate.set(NetworkGate.State.OPEN);
		TestSupport.waitFor("the new story", () -> listAgain.getAdapter().getCount() != 2);
		assertEquals(Arrays.asList("小红帽", "白雪公主", "青蛙王子"), names(listAgain.getAdapter()));
		assertEquals(3, dao.getListByBookname("格林童话").size());
	}

	@Test
	public void wideCoverIsCroppedAndARecycledRowShowsItsOwnSelection() {
		Context app = RuntimeEnvironment.getApplication();
		ImageView cover = new ImageView(app);
		// A 400×300 bitmap goes in, and the cover must come out 80 dp high, as DPIUtil converts it
		// for this device.
		new ClipCoverImageLoadingListener(app).onLoadingComplete("http://img.example/wide.png", cover,
				Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		assertEquals(DPIUtil.dip2px(app, 80), ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight());

		List<Story> stories = new ArrayList<Story>();
		for (String name : new String[] { "小红帽", "白雪公主" }) {
			Story story = new Story();
			story.setStoryid(name);
			story.setBookname("格林童话");
			story.setName(name);
			stories.add(story);
		}
		StoryAdapter adapter = new StoryAdapter(app, stories, ImageLoader.getInstance(), true);
		ListView parent = new ListView(app);
		// Row 0 is checked and its view is then reused as convertView for row 1. The recycled
		// checkbox must show row 1's own unchecked state. After checking it too, getEditList holds
		// both stories in order.
		View row = adapter.getView(0, null, parent);
		((CheckBox) row.findViewById(R.id.checkbox)).setChecked(true);
		CheckBox recycled = (CheckBox) adapter.getView(1, row, parent).findViewById(R.id.checkbox);
		assertFalse(recycled.isChecked());
		recycled.setChecked(true);
		assertEquals(stories, adapter.getEditList());
	}

	/** Home → the first shelf → its first book. */
	private static Intent storiesOfFirstBook() {
		// Waits on child counts because performClick is made on child views. The result is the
		// intent BookActivity starts for its first book.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		TestSupport.waitFor("the shelf", () -> shelf.getChildCount() == 2);
		shelf.getChildAt(0).performClick();
		BookActivity page = Robolectric.buildActivity(BookActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		final GridView books = (GridView) page.findViewById(R.id.gridview);
		TestSupport.waitFor("the books", () -> books.getChildCount() == 2);
		books.getChildAt(0).performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Story) adapter.getItem(i)).getName());
		}
		return names;
	}
}
