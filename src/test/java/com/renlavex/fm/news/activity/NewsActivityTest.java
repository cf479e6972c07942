package com.renlavex.fm.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.news.model.Book;

/** The home tab: carousel and shelf from the server, its cache, the retry panel; what its items open. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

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
	public void unreachableShowsRetryReloadFillsCarouselAndShelfNextStartShowsCacheThenRefreshes() throws Exception {
		gate.set(NetworkGate.State.DOWN);
		ActivityController<NewsActivity> first = Robolectric.buildActivity(NewsActivity.class).setup();
		NewsActivity news = first.get();
		final View panel = news.findViewById(R.id.rl_wanglibugeili_news);
		TestSupport.waitFor("the retry panel", () -> panel.getVisibility() == View.VISIBLE);

		gate.set(NetworkGate.State.OPEN);
		news.findViewById(R.id.iv_wanglibugeili_cxjz_news).performClick();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		TestSupport.waitFor("the shelf", () -> shelf.getAdapter().getCount() == 2);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("经典童话", ((Book) shelf.getAdapter().getItem(0)).getTitle());
		final ViewPager carousel = (ViewPager) news.findViewById(R.id.viewpager);
		final LinearLayout dots = (LinearLayout) news.findViewById(R.id.linearlayout);
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.ic_main_cursor_selete, dotResource(dots, 0));
		TestSupport.waitFor("the carousel to advance", () -> carousel.getCurrentItem() > 0);
		int shown = carousel.getCurrentItem() % 3;
		assertEquals(R.drawable.ic_main_cursor_selete, dotResource(dots, shown));
		assertEquals(R.drawable.ic_main_cursor_unselete, dotResource(dots, (shown + 1) % 3));
		first.pause().stop().destroy();

		// next start: the cached shelf shows while the network is held, then the cache is refreshed
		final SharedPreferences spf = news.getSharedPreferences("BABYFM_DATA", 0);
		final String fresh = spf.getString("BABYFM_BOOKSHEIF_DATA", "");
		JSONObject cached = new JSONObject(fresh);
		cached.getJSONArray("artical").getJSONObject(0).put("title", "昨天的书架");
		spf.edit().putString("BABYFM_BOOKSHEIF_DATA", cached.toString()).commit();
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
		TestSupport.waitFor("the shelf", () -> shelf.getChildCount() == 2);
		ViewPager carousel = (ViewPager) news.findViewById(R.id.viewpager);
		int page = carousel.getCurrentItem();
		carousel.findViewWithTag(Integer.valueOf(page)).performClick();
		Intent stories = shadowOf(news).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), stories.getComponent().getClassName());
		int[] ids = { 101, 103, 102 };
		String[] titles = { "格林童话", "唐诗三百首", "安徒生童话" };
		assertEquals(ids[page % 3], stories.getIntExtra("bookId", 0));
		assertEquals(titles[page % 3], stories.getStringExtra("titile"));

		shelf.getChildAt(1).performClick();
		Intent books = shadowOf(news).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), books.getComponent().getClassName());
		Book book = (Book) books.getSerializableExtra("book");
		assertEquals("国学启蒙", book.getTitle());
		assertEquals(2, book.getBookList().size());
	}

	private static int dotResource(LinearLayout dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}
}
