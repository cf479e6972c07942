/*
 * Drives the forum detail screen through Robolectric against the stub server, which startServer
 * starts once per class. Topics are reached from the topic list or opened directly by tid and
 * type, and the screen is then read back through view ids. The helpers comments, firstComment and
 * text read the screen's state. open builds the activity and polls with TestSupport.waitFor until
 * both the post's time and the comment adapter have arrived, because both load asynchronously. The
 * tests check the bbs layout with paged, reorderable comments, the news and game layouts, and that
 * a doubled footer tap loads the next page only once.
 */
package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.model.Comment;
import com.renlavex.fm.bbs.model.Ptype;
import com.renlavex.fm.bbs.model.Threads;

/** A topic with its comments (paged, in either order), and the news and game forms. */
@RunWith(RobolectricTestRunner.class)
public class ForumTopicDetailTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * The list's adapter is a HeaderViewListAdapter because of its header and footer, so the cast
	 * unwraps it to reach the comment adapter. Null is returned while no adapter is set yet, and
	 * open and the waits treat that as not loaded.
	 */
	static ListAdapter comments(SearchDetailActivity detail) {
		ListAdapter a = ((ListView) detail.findViewById(R.id.listview)).getAdapter();
		return a == null ? null : ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/**
	 * Assumes at least one comment is loaded; position 0 of the unwrapped adapter is the first
	 * comment, not the header.
	 */
	static String firstComment(SearchDetailActivity detail) {
		return ((Comment) comments(detail).getItem(0)).getContent();
	}

	static String text(SearchDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	static SearchDetailActivity open(Intent intent) {
		SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
		// Both conditions are needed because the post and the comment list fill in separately, and
		// waiting for only one could let the assertions run on a half-filled screen.
		TestSupport.waitFor("the post and its comments", () -> !text(detail, R.id.tv_time).isEmpty() && comments(detail) != null);
		return detail;
	}

	@Test
	public void topicFromListWithCommentsPagedAndOrdered() {
		Intent forum = new Intent().putExtra("fid", "7").putExtra("title", "情感生活").putExtra("ptype", new ArrayList<Ptype>());
		BBSTopicListActivity list = Robolectric.buildActivity(BBSTopicListActivity.class, forum).setup().get();
		// btla is read only after the list view has an adapter and at least one row.
		TestSupport.waitFor("the list", () -> list.lvTopicList.getAdapter() != null && list.btla.getCount() > 0);
		int row = 0;
		// Walks rows until the subject matches; if the subject were missing, getItem would
		// eventually throw and fail the test.
		while (!((Threads) list.btla.getItem(row)).getSubject().equals("生活随笔 23")) {
			row++;
		}
		// getView builds the row and performClick fires its listener, which starts the detail
		// screen; Robolectric records that intent instead of launching it.
		list.btla.getView(row, null, list.lvTopicList).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("1000030", next.getStringExtra("tid"));
		assertEquals("bbs", next.getStringExtra("type"));

		// The recorded intent is fed to open, so the detail screen gets exactly the extras the
		// list passed.
		SearchDetailActivity detail = open(next);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_non_news).getVisibility());
		assertEquals("豆豆妈妈爱讲故事", text(detail, R.id.tv_name));
		assertEquals("生活随笔 23", text(detail, R.id.tv_title));
		CharSequence content = ((TextView) detail.findViewById(R.id.tv_content)).getText();
		// Exactly one ImageSpan means the post's inline picture was turned into an image span
		// within the content text.
		assertEquals(1, ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals("9", text(detail, R.id.tv_like_num));
		assertEquals("22", text(detail, R.id.tv_comment_num));
		String babyAndPlace = text(detail, R.id.tv_name_address);
		// Only the start and end are asserted, and the full text is passed as the failure message.
		assertTrue(babyAndPlace, babyAndPlace.startsWith("豆豆 ") && babyAndPlace.endsWith(" 北京市 朝阳区"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_pic).getVisibility());

		// 20 comments a page, oldest first; the footer loads the rest, then the end text
		assertEquals(20, comments(detail).getCount());
		// Floors count from 1, so oldest first puts floor 1 at the top.
		assertTrue(firstComment(detail).startsWith("第1楼"));
		// The first footer tap fetches the next page: 20 plus the remaining 2 makes 22.
		detail.findViewById(R.id.rl_loading_container).performClick();
		TestSupport.waitFor("the second page", () -> comments(detail).getCount() == 22);
		// A tap after the last page adds nothing and switches the footer to the end text.
		detail.findViewById(R.id.rl_loading_container).performClick();
		TestSupport.waitFor("the end text", () -> text(detail, R.id.tv_click_to_refresh).equals("评论已经获取到最后"));

		// 最新回复: newest first, and kept for the next topic opened
		detail.findViewById(R.id.iv_order).performClick();
		// The order toggle reloads the list, so the wait needs a non-empty list before reading row
		// 0; with 22 comments the newest is floor 22.
		TestSupport.waitFor("newest first", () -> comments(detail).getCount() > 0 && firstComment(detail).startsWith("第22楼"));
		// Reopening the same intent must already show newest first, so the chosen order outlives
		// the activity instance.
		SearchDetailActivity again = open(next);
		assertTrue(firstComment(again).startsWith("第22楼"));
		again.findViewById(R.id.iv_order).performClick();
		TestSupport.waitFor("oldest first", () -> comments(again).getCount() > 0 && firstComment(again).startsWith("第1楼"));
	}

	@Test
	public void newsShowsHtmlPageAndGameShowsText() {
		// Opened without the list: type news selects the news layout and hides the bbs block.
		SearchDetailActivity news = Robolectric.buildActivity(SearchDetailActivity.class,
				new Intent().putExtra("tid", "1000005").putExtra("type", "news")).setup().get();
		TestSupport.waitFor("the news", () -> !text(news, R.id.tv_news_title).isEmpty());
		assertEquals("秋季幼儿流感预防指南", text(news, R.id.tv_news_title));
		assertEquals(View.VISIBLE, news.findViewById(R.id.rl_news).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.rl_non_news).getVisibility());
		WebView page = (WebView) news.findViewById(R.id.webview);
		// The news body reaches the WebView through loadDataWithBaseURL with its HTML markup
		// intact; the shadow keeps the last data loaded.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b>多通风</b>"));

		SearchDetailActivity game = Robolectric.buildActivity(SearchDetailActivity.class,
				new Intent().putExtra("tid", "1000006").putExtra("type", "game")).setup().get();
		// The game type fills a plain TextView rather than a WebView.
		TestSupport.waitFor("the game", () -> !text(game, R.id.tv_game_content).isEmpty());
		assertEquals("准备两个纸杯和一根棉线。", text(game, R.id.tv_game_content));
		assertEquals(View.VISIBLE, game.findViewById(R.id.rl_game).getVisibility());
		assertFalse(game.isFinishing());
	}

	/** A second footer tap while the next comments are on their way loads them once. */
	@Test
	public void secondFooterTapWhileLoadingTakesThePageOnce() throws Exception {
		SearchDetailActivity detail = open(new Intent().putExtra("tid", "1000030").putExtra("type", "bbs"));
		detail.findViewById(R.id.rl_loading_container).performClick();
		// The second tap comes before the first page has arrived, since nothing waits between the
		// two clicks.
		detail.findViewById(R.id.rl_loading_container).performClick();
		// The wait is for any growth past 20, not for exactly 22, so that a duplicate append is
		// still caught after settling.
		TestSupport.waitFor("the second page", () -> comments(detail).getCount() > 20);
		// settle lets the remaining background work finish, so a second load would have time to
		// add rows; 22 means the page was appended once.
		ForumBrowseTest.settle();
		assertEquals(22, comments(detail).getCount());
	}
}
