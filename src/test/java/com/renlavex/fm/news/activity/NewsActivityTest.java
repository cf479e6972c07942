/*
 * Robolectric tests that drive NewsActivity against one server, started once for the whole class,
 * and observe it only through its views, the intents it starts, the "BABYFM_DATA" preferences and
 * the static MyService.mMediaPlayer. A new NetworkGate is installed before each test and
 * uninstalled after it, so a test that leaves the gate DOWN or HOLD does not affect the next test.
 * Asynchronous loading is awaited with TestSupport.waitFor conditions, and clicks are made only on
 * children that already exist.
 */
package com.renlavex.fm.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.dao.PlayStoryDaoImpl;
import com.renlavex.fm.news.model.dao.StoryDBHelp;

/** The home tab: carousel and shelf from the server, its cache, the retry panel; what its items and play label open. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	/**
	 * Set per test by installGate. JUnit runs removeGate even when the test fails, so the gate is
	 * always uninstalled again.
	 */
	private NetworkGate gate;

	@BeforeClass
	public static void server() {
		// Runs once for the class, so every test here shares the same server and whatever state it
		// holds.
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
	public void unreachableShowsRetryReloadFillsCarouselAndShelfNextStartShowsCacheThenRefreshes() throws Exception {
		// The live threads before the activity exists. Later, the set difference leaves only
		// threads started during this test, such as the carousel loop.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// With the gate DOWN the first load is expected to end in the retry panel, not in an empty
		// shelf.
		gate.set(NetworkGate.State.DOWN);
		ActivityController<NewsActivity> first = Robolectric.buildActivity(NewsActivity.class).setup();
		NewsActivity news = first.get();
		final View panel = news.findViewById(R.id.rl_wanglibugeili_news);
		TestSupport.waitFor("the retry panel", () -> panel.getVisibility() == View.VISIBLE);

		gate.set(NetworkGate.State.OPEN);
		// Reload is clicked only after the gate is OPEN again. The test then expects the 2 shelf
		// entries and the panel set to GONE.
		news.findViewById(R.id.iv_wanglibugeili_cxjz_news).performClick();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		TestSupport.waitFor("the shelf", () -> shelf.getAdapter().getCount() == 2);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("经典童话", ((Book) shelf.getAdapter().getItem(0)).getTitle());
		final ViewPager carousel = (ViewPager) news.findViewById(R.id.viewpager);
		final LinearLayout dots = (LinearLayout) news.findViewById(R.id.linearlayout);
		// One dot per carousel page (3 here). Only dot 0 is selected before the carousel moves.
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.ic_main_cursor_selete, dotResource(dots, 0));
		TestSupport.waitFor("the carousel to advance", () -> carousel.getCurrentItem() > 0);
		// The pager index can grow past the page count, so it is reduced mod 3. For example, item
		// 4 gives shown 1: dot 1 must be selected and dot 2 unselected.
		int shown = carousel.getCurrentItem() % 3;
		assertEquals(R.drawable.ic_main_cursor_selete, dotResource(dots, shown));
		assertEquals(R.drawable.ic_main_cursor_unselete, dotResource(dots, (shown + 1) % 3));
		// Collected before destroy, while the carousel thread is known to run. After destroy the
		// test waits until none of these threads has a NewsActivity frame left, so a loop that
		// outlives the activity fails here.
		final Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		first.pause().stop().destroy();
		TestSupport.waitFor("the carousel thread to end", () -> !runsNewsActivity(started));

		// next start: the cached shelf shows while the network is held, then the cache is refreshed
		final SharedPreferences spf = news.getSharedPreferences("BABYFM_DATA", 0);
		// fresh keeps the cache as the server wrote it. The copy stored back with commit() has a
		// marker title in its first shelf, so a shelf showing that title on the next start can
		// only have come from the cache.
		final String fresh = spf.getString("BABYFM_BOOKSHEIF_DATA", "");
		JSONObject cached = new JSONObject(fresh);
		cached.getJSONArray("artical").getJSONObject(0).put("title", "昨天的书架");
		spf.edit().putString("BABYFM_BOOKSHEIF_DATA", cached.toString()).commit();
		// The next start runs with the gate on HOLD, and the marker shelf is expected to appear
		// anyway. After OPEN, the stored string must equal fresh again, which shows the server
		// answer replaced the edited cache.
		gate.set(NetworkGate.State.HOLD);
		NewsActivity again = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final GridView cachedShelf = (GridView) again.findViewById(R.id.gridview);
		TestSupport.waitFor("the cached shelf", () -> cachedShelf.getAdapter().getCount() == 2);
		assertEquals("昨天的书架", ((Book) cachedShelf.getAdapter().getItem(0)).getTitle());
		gate.set(NetworkGate.State.OPEN);
		TestSupport.waitFor("the refreshed cache", () -> fresh.equals(spf.getString("BABYFM_BOOKSHEIF_DATA", "")));
	}

	@Test
	public void carouselPageOpensItsStoriesAndShelfItemOpensItsBooks() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		// This waits on child views rather than the adapter count, because the clicks below need
		// laid-out children.
		TestSupport.waitFor("the shelf", () -> shelf.getChildCount() == 2);
		ViewPager carousel = (ViewPager) news.findViewById(R.id.viewpager);
		int page = carousel.getCurrentItem();
		// The current page is found by its Integer tag. ids and titles are indexed by page % 3;
		// for example, page 4 expects 103 and "唐诗三百首".
		carousel.findViewWithTag(Integer.valueOf(page)).performClick();
		Intent stories = shadowOf(news).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), stories.getComponent().getClassName());
		int[] ids = { 101, 103, 102 };
		String[] titles = { "格林童话", "唐诗三百首", "安徒生童话" };
		assertEquals(ids[page % 3], stories.getIntExtra("bookId", 0));
		assertEquals(titles[page % 3], stories.getStringExtra("titile"));

		// The second shelf entry opens BookActivity with the whole Book, including its 2
		// sub-books, serialised in the "book" extra.
		shelf.getChildAt(1).performClick();
		Intent books = shadowOf(news).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), books.getComponent().getClassName());
		Book book = (Book) books.getSerializableExtra("book");
		assertEquals("国学启蒙", book.getTitle());
		assertEquals(2, book.getBookList().size());
	}

	@Test
	public void firstRecommendationWithoutBooksLeavesTheCarouselEmpty() {
		// This pre-seeds the recommend cache with one category whose "data" is empty. The carousel
		// must then have no dots while the shelf still loads its 2 entries.
		RuntimeEnvironment.getApplication().getSharedPreferences("BABYFM_DATA", 0).edit()
				.putString("BABYFM_RECOMMEND_DATA", "{\"artical\":[{\"category_id\":\"9\",\"title\":\"推荐\",\"data\":[]}]}").commit();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		TestSupport.waitFor("the shelf", () -> shelf.getAdapter().getCount() == 2);
		assertEquals(0, ((LinearLayout) news.findViewById(R.id.linearlayout)).getChildCount());
	}

	@Test
	public void playLabelFollowsTheFingerAndASlideOpensThePlayerWithoutPausing() throws Exception {
		com.renlavex.fm.bbs.hunluan.Story playing = new com.renlavex.fm.bbs.hunluan.Story();
		playing.setTitle("小红帽");
		playing.setMp3_url(MP3);
		// The label needs a story in the play list and a playing player. The MediaInfo (60000 ms
		// long, 0 preparation delay) is registered for the URL before setDataSource, so prepare()
		// completes at once under ShadowMediaPlayer.
		new PlayStoryDaoImpl(new StoryDBHelp(RuntimeEnvironment.getApplication())).insert(playing);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3), new MediaInfo(60000, 0));
		MyService.mMediaPlayer = new MediaPlayer();
		try {
			MyService.mMediaPlayer.setDataSource(MP3);
			MyService.mMediaPlayer.prepare();
			MyService.mMediaPlayer.start();
			NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
			View label = news.findViewById(R.id.iv_icon_label);
			// Idling lets layout run, so left and width are real positions.
			shadowOf(Looper.getMainLooper()).idle();
			int left = label.getLeft();
			int width = label.getWidth();
			touch(label, MotionEvent.ACTION_DOWN, 30);
			for (int i = 1; i <= 5; i++) {
				// The finger moves from x 30 to 28, 26 … 20, and each step must shift the label by
				// exactly the same 2 px without resizing it. At i = 3, for example, x is 24 and
				// left is expected at left - 6.
				touch(label, MotionEvent.ACTION_MOVE, 30 - 2 * i);
				assertEquals(left - 2 * i, label.getLeft());
				assertEquals(width, label.getWidth());
			}
			// Releasing after a 10 px drag puts the label back, opens PlayOnLineMP3Activity and
			// leaves playback running.
			touch(label, MotionEvent.ACTION_UP, 20);
			assertEquals(left, label.getLeft());
			assertEquals(PlayOnLineMP3Activity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
			assertTrue(MyService.mMediaPlayer.isPlaying());

			// a tap still pauses
			touch(label, MotionEvent.ACTION_DOWN, 30);
			// Down and up at the same x counts as a tap.
			touch(label, MotionEvent.ACTION_UP, 30);
			assertFalse(MyService.mMediaPlayer.isPlaying());
		} finally {
			// The static player is released and cleared even on failure, so later tests do not see
			// it.
			MyService.mMediaPlayer.release();
			MyService.mMediaPlayer = null;
		}
	}

	private static final String MP3 = "http://img.example/upload/system/story/mp3/5001.mp3";

	private static void touch(View v, int action, int x) {
		// Builds an event at (x, 20) with down and event time 0 and no meta state, then idles the
		// main looper so work posted by the touch runs before the caller asserts.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether one of these threads still runs the activity's code, as the carousel loop does. */
	private static boolean runsNewsActivity(Set<Thread> threads) {
		// The prefix match also catches nested classes such as NewsActivity$1. A thread that has
		// ended reports an empty stack, so it no longer counts.
		for (Thread thread : threads) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(NewsActivity.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static int dotResource(LinearLayout dots, int i) {
		// The resource id the dot's drawable was created from, compared with the selected and
		// unselected drawable ids.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}
}
