/*
 * Covers the forum tab and a forum's topic list against the stub server. It checks loading and
 * storing the forum list and the tabs for topic types. It also checks paging by the footer, taps
 * made while a page is still on its way, and avatars in reused rows. The tests read
 * package-visible fields of BBSTopicListActivity directly, so renaming those fields breaks them.
 * Every check that depends on a server reply waits through TestSupport.waitFor instead of
 * asserting at once.
 */
package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.adapter.BBSTopicListAdapter;
import com.renlavex.fm.bbs.hunluan.Level;
import com.renlavex.fm.bbs.model.Forum;
import com.renlavex.fm.bbs.model.Ptype;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.my.model.dao.ForumDaoImpl;
import com.renlavex.fm.util.AttributeUtil;

/** The BBS tab's forums, and a forum's topic list. */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowseTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	static List<String> names(ListAdapter a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Any item that is not a Forum is cast to Threads, so this helper suits only the forum
			// and topic adapters.
			out.add(o instanceof Forum ? ((Forum) o).getName() : ((Threads) o).getSubject());
		}
		return out;
	}

	static BBSTopicListActivity openForum(Intent intent) {
		BBSTopicListActivity list = Robolectric.buildActivity(BBSTopicListActivity.class, intent).setup().get();
		// Returns only once the first page has put at least one topic into btla.
		TestSupport.waitFor("the first page", () -> list.lvTopicList.getAdapter() != null && list.btla.getCount() > 0);
		return list;
	}

	/** The forums and counts from the server, the help forum left out, a row opens its forum. */
	@Test
	public void bbsTabListsForumsAndOpensOne() {
		BBSCategoryListActivity tab = Robolectric.buildActivity(BBSCategoryListActivity.class).setup().get();
		ListView lv = (ListView) tab.findViewById(R.id.listview);
		TestSupport.waitFor("the forums", () -> lv.getAdapter().getCount() == 6);
		List<String> shown = names(lv.getAdapter());
		// The whole list is compared as one string, so any change of name or order fails here.
		assertEquals("[亲亲小宝贝, 我上幼儿园, 亲子阅读, 情感生活, 时尚健康, 团购▪二手]", shown.toString());

		// cached for the next visit, and the rows kept (help forum too) through ForumDaoImpl
		assertFalse(tab.getSharedPreferences(AttributeUtil.BABYFM_DATA, 0).getString(AttributeUtil.BABYFM_BBSCATWGOR_DATA, "").isEmpty());
		List<Forum> stored = new ForumDaoImpl(tab).find();
		// Seven are stored against six shown, because storage keeps the help forum that the view
		// leaves out.
		assertEquals(7, stored.size());
		Forum kiss = stored.get(0);
		assertEquals("亲亲小宝贝", kiss.getName());
		// A lower bound instead of an exact number, so the check holds however many topics the
		// server has gained.
		assertTrue(Integer.parseInt(kiss.getArticle()) >= 6);

		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("帖子数：" + kiss.getArticle(), ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
		assertEquals("宝宝成长点滴，育儿经验交流", ((TextView) row.findViewById(R.id.tv_description)).getText().toString());
		// The row takes the click itself, and its intent carries fid, title and the forum's topic
		// types as a serializable list.
		row.performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(BBSTopicListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("fid"));
		assertEquals("亲亲小宝贝", next.getStringExtra("title"));
		// getSerializableExtra returns the list that the row put in, and this cast to a List of
		// Ptype is unchecked.
		List<Ptype> ptype = (List<Ptype>) next.getSerializableExtra("ptype");
		assertEquals("晒宝宝", ptype.get(0).getName());

		// the forum's list: tabs 全部 + its types, the pinned topic first; a type tab filters
		BBSTopicListActivity list = openForum(next);
		LinearLayout tabs = (LinearLayout) list.findViewById(R.id.ll_scrollview);
		// One tab for all topics, then one per type in the order of the ptype extra, so child 1 is
		// 晒宝宝.
		assertEquals(3, tabs.getChildCount());
		assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
		// In the unfiltered list the pinned topic, with topped set to 1, comes first.
		assertEquals("1", ((Threads) list.btla.getItem(0)).getTopped());
		tabs.getChildAt(1).performClick();
		TestSupport.waitFor("the 晒宝宝 topics", () -> list.btla.getCount() > 0);
		// topicList is the backing list of the activity; under a type tab it holds no pinned
		// topic.
		for (Threads t : list.topicList) {
			assertEquals("0", t.getTopped());
		}
		// One topic of this type is present and one of another type is absent, which shows that
		// the filter was applied.
		assertTrue(names(list.btla).contains("小明今天会叫爸爸了"));
		assertFalse(names(list.btla).contains("宝宝睡前故事怎么选"));
	}

	/** A second visit shows the forums kept in ForumDaoImpl at once, then the cached list without the help forum. */
	@Test
	public void secondVisitShowsStoredForumsAtOnce() {
		BBSCategoryListActivity first = Robolectric.buildActivity(BBSCategoryListActivity.class).setup().get();
		ListView lv1 = (ListView) first.findViewById(R.id.listview);
		TestSupport.waitFor("the forums", () -> lv1.getAdapter().getCount() == 6);

		// Only create is run, so what the list shows right away comes from onCreate: the seven
		// forums stored by the first visit, before any reply.
		BBSCategoryListActivity again = Robolectric.buildActivity(BBSCategoryListActivity.class).create().get();
		ListView lv = (ListView) again.findViewById(R.id.listview);
		assertEquals(7, lv.getAdapter().getCount());
		// The cached list then replaces them with the six forums that are shown.
		TestSupport.waitFor("the cached forums", () -> lv.getAdapter().getCount() == 6);
	}

	/** A forum's topics: pinned first, 20 a page, the footer loads the next page, the end text, user levels. */
	@Test
	public void topicListPagesByFooterToTheEnd() {
		// With an empty ptype list, only the 全部 tab is made.
		Intent intent = new Intent().putExtra("fid", "7").putExtra("title", "情感生活").putExtra("ptype", new ArrayList<Ptype>());
		BBSTopicListActivity list = openForum(intent);
		assertEquals("情感生活", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.ll_scrollview)).getChildCount());
		// 21 is the one pinned topic plus a page of 20.
		assertEquals(21, list.btla.getCount());
		assertEquals("情感生活版公告", ((Threads) list.btla.getItem(0)).getSubject());
		View row = list.btla.getView(1, null, list.lvTopicList);
		// Row 1 is the first unpinned topic, and its author's level shows as 骑士.
		assertEquals("骑士", ((TextView) row.findViewById(R.id.tv_level)).getText().toString());
		// The expected text is the 8 characters of 豆豆妈妈爱讲故事 followed by three dots, compared with
		// the part of the row text before the separator.
		assertEquals("豆豆妈妈爱讲故事".substring(0, 8) + "...", ((TextView) row.findViewById(R.id.tv_nickname_and_time)).getText().toString().split(" \\| ")[0]);

		View footer = list.footerView;
		TextView end = (TextView) footer.findViewById(R.id.tv_click_to_refresh);
		footer.performClick();
		TestSupport.waitFor("the second page", () -> list.btla.getCount() > 21);
		List<String> subjects = names(list.btla);
		// No subject appears twice: a HashSet of the subjects has the same size as the list.
		assertEquals(subjects.size(), new java.util.HashSet<String>(subjects).size());
		assertTrue(subjects.contains("生活随笔 1"));
		// A tap when no pages are left changes the footer text instead of adding rows.
		footer.performClick();
		TestSupport.waitFor("the end text", () -> "帖子已经获取到最后".equals(end.getText().toString()));

		// choosing a type starts over, and it pages again
		((LinearLayout) list.findViewById(R.id.ll_scrollview)).getChildAt(0).performClick();
		// A tab tap starts over from page one, so the count drops back to 21; the next footer tap
		// adds a page again, which shows the page counter was reset.
		TestSupport.waitFor("the first page again", () -> list.btla.getCount() == 21);
		footer.performClick();
		TestSupport.waitFor("the second page again", () -> list.btla.getCount() > 21);
	}

	/** Lets the page loads still on their way arrive. */
	static void settle() throws InterruptedException {
		// Ten rounds of a 100 ms sleep and an idle give late replies about a second to reach the
		// main thread, so a duplicate page would show before the asserts.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A second footer tap or type tab while a page is on its way; the list takes each page once, of the chosen type. */
	@Test
	public void tapsWhileAPageLoadsTakeItOnce() throws Exception {
		Intent intent = new Intent().putExtra("fid", "7").putExtra("title", "情感生活").putExtra("ptype", new ArrayList<Ptype>());
		BBSTopicListActivity list = openForum(intent);
		// Two taps before the second page has arrived; that page must be added only once.
		list.footerView.performClick();
		list.footerView.performClick();
		TestSupport.waitFor("the second page", () -> list.btla.getCount() > 21);
		settle();
		List<String> subjects = names(list.btla);
		// The list text is the assertion message, so a failure shows which subjects were repeated.
		assertEquals(subjects.toString(), subjects.size(), new java.util.HashSet<String>(subjects).size());

		// The types are given by hand, so tab 1 is 晒宝宝 and tab 2 is 育儿经.
		ArrayList<Ptype> types = ptype("11", "晒宝宝");
		types.addAll(ptype("12", "育儿经"));
		BBSTopicListActivity typed = openForum(new Intent().putExtra("fid", "3").putExtra("title", "亲亲小宝贝").putExtra("ptype", types));
		LinearLayout tabs = (LinearLayout) typed.findViewById(R.id.ll_scrollview);
		tabs.getChildAt(1).performClick();
		// Tab 2 is tapped while tab 1's page may still be on its way; that late page must not land
		// in the list.
		tabs.getChildAt(2).performClick();
		TestSupport.waitFor("the 育儿经 topics", () -> names(typed.btla).contains("宝宝睡前故事怎么选"));
		settle();
		subjects = names(typed.btla);
		// A 晒宝宝 topic in the list would mean the reply for the earlier tab was taken.
		assertFalse(subjects.contains("小明今天会叫爸爸了"));
		assertEquals(subjects.toString(), subjects.size(), new java.util.HashSet<String>(subjects).size());
	}

	static ArrayList<Ptype> ptype(String id, String name) {
		Ptype type = new Ptype();
		type.setId(id);
		type.setName(name);
		return new ArrayList<Ptype>(Arrays.asList(type));
	}

	/** A row shown again for another topic before its avatar arrives keeps the other topic's avatar. */
	@Test
	public void recycledRowKeepsItsOwnAvatar() throws Exception {
		Intent intent = new Intent().putExtra("fid", "7").putExtra("title", "情感生活").putExtra("ptype", new ArrayList<Ptype>());
		BBSTopicListActivity list = openForum(intent);
		// Items 1 and 2 are the first two unpinned topics; item 0 is the pinned one.
		Threads first = (Threads) list.btla.getItem(1), second = (Threads) list.btla.getItem(2);
		second.setIcon(null); // an author without an avatar
		// A separate adapter over just these two topics, with an empty level list, so the test
		// decides which row view is reused.
		BBSTopicListAdapter rows = new BBSTopicListAdapter(list, Arrays.asList(first, second), new ArrayList<Level>());
		View row = rows.getView(0, null, list.lvTopicList);
		// The same view is reused for the second topic right away, while the first topic's avatar
		// may still be downloading.
		rows.getView(1, row, list.lvTopicList);
		// the first topic's avatar has arrived once a new row for it shows it at once
		TestSupport.waitFor("the first avatar", () -> avatar(rows.getView(0, null, list.lvTopicList)) != R.drawable.img_avatar_default);
		settle();
		// After the late download, the reused row still shows the default picture that the second
		// topic calls for.
		assertEquals(R.drawable.img_avatar_default, avatar(row));
	}

	static int avatar(View row) {
		// Compares the resource id that Robolectric records for a drawable, so a downloaded bitmap
		// differs from R.drawable.img_avatar_default.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId();
	}
}
