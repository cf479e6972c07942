/*
 * Tests the private-message inbox, the my-topics list and the my-comments list. Each test
 * registers fresh users whose names and emails end in the instance's n, so runs do not collide on
 * the shared server. MineSupport.login switches accounts so one user can post and another can
 * read. The lists load pages in the background and end with a footer row. waitForRows therefore
 * counts rows plus one, and settled checks that a second footer tap added no duplicate page.
 */
package com.renlavex.fm.my.activity;

import static com.renlavex.fm.my.activity.MineSupport.follow;
import static com.renlavex.fm.my.activity.MineSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.activity.InfoPostMessageActivity;
import com.renlavex.fm.bbs.activity.SearchDetailActivity;
import com.renlavex.fm.bbs.model.Message;
import com.renlavex.fm.bbs.model.MyThread;
import com.renlavex.fm.bbs.model.Theme;
import com.renlavex.fm.bbs.model.Threads;

/** My private messages, my topics and my comments, from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so every test gets its own suffix.
	 */
	private final long n = System.nanoTime();

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	private String newUser(String name) {
		// Name, email and password all share the suffix, so loginAs can rebuild them from the name
		// alone.
		return MineSupport.register(app, name + n, name + n + "@mail.example", "pw" + n);
	}

	private void loginAs(String name) {
		MineSupport.login(app, name + n + "@mail.example", "pw" + n);
	}

	/** The list's rows plus its loading footer. */
	private static void waitForRows(final ListView lv, final int rows) {
		// The footer counts as one adapter item, so 20 rows means a count of 21.
		TestSupport.waitFor(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 1);
	}

	/** A load started while another ran would add its rows soon after. */
	private static void settled(ListView lv, int rows) throws InterruptedException {
		// The wait leaves time for a second, overlapping load to finish. Idling the looper then
		// delivers its rows before the count is checked.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, lv.getAdapter().getCount() - 1);
	}

	@Test
	public void messagesComePagedAndARowRepliesToItsSender() throws InterruptedException {
		newUser("读者");
		newUser("写信人");
		loginAs("写信人");
		// Twenty-one messages is one more than the first page of 20, so the second page holds a
		// single row.
		for (int i = 1; i <= 21; i++) {
			// null means the send succeeded.
			assertNull(Message.getSendMsg(app, "读者" + n, "message", "第" + i + "封", "你好" + i));
		}
		loginAs("读者");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		InfoMessageListActivity inbox = follow(my, R.id.tv_privateletter, InfoMessageListActivity.class);
		ListView lv = (ListView) inbox.findViewById(R.id.info_userinfo_list);
		waitForRows(lv, 20);
		// Two taps in a row check that overlapping loads do not add the same page twice.
		inbox.footerView.performClick();
		inbox.footerView.performClick(); // again while that page loads
		waitForRows(lv, 21);
		settled(lv, 21);
		assertEquals("没有更多了", inbox.txLoaded.getText().toString()); // not yet the end
		inbox.footerView.performClick();
		// Only the third tap, which finds nothing more, shows the end-of-list text.
		TestSupport.waitFor("the end", () -> "私信已经获取到最后".equals(inbox.txLoaded.getText().toString()));
		assertEquals(21, lv.getAdapter().getCount() - 1);

		lv.getAdapter().getView(0, null, lv).performClick(); // newest first
		InfoPostMessageActivity reply = follow(inbox, InfoPostMessageActivity.class);
		// The reply screen is addressed to the sender and keeps the message's subject.
		assertEquals("To :写信人" + n, text(reply, R.id.tv_toptitle));
		assertEquals("第21封", reply.getIntent().getStringExtra("subject"));
	}

	@Test
	public void myTopicsMarkNewRepliesUntilReadAndMyCommentsOpenTheTopic() throws InterruptedException {
		String uid = newUser("楼主");
		newUser("邻居");
		loginAs("楼主");
		// Twenty topics fill the first page, so the topic posted next is the only one on page two.
		for (int i = 1; i <= 20; i++) { // held back for review in 软件使用求助专区, but listed among my topics
			assertEquals("317", MyThread.getThreadPost(app, null, "2", "求助" + i, "内容", "", 1, 1, 0, 0, 0, 0));
		}
		assertNull(MyThread.getThreadPost(app, null, "5", "读书心得" + n, "内容", "", 1, 1, 0, 0, 0, 0));
		// Row 0 of the user's thread list is the topic just posted, and its tid is used
		// throughout.
		final String tid = Threads.getUserThreads(app, uid, 0, 1, 1).get(0).getTid();
		assertNull(MyThread.getThreadReply(app, null, 0, 0, tid, "读书心得", "我也来说说", "0"));
		loginAs("邻居");
		// The neighbour's reply is what marks the topic as new for its owner.
		assertNull(MyThread.getThreadReply(app, null, 0, 0, tid, "读书心得", "写得好", "0"));
		loginAs("楼主");

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		InfoTopicListActivity topics = follow(my, R.id.textView1, InfoTopicListActivity.class);
		ListView lv = (ListView) topics.findViewById(R.id.info_topic_comment_list);
		waitForRows(lv, 20);
		// Only row 0, the replied topic, shows the new marker.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_new).getVisibility());
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_new).getVisibility());
		// The list is scrolled to row 10 before the next page loads, so the test can check that
		// the position stays.
		lv.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		topics.footerView.performClick();
		topics.footerView.performClick(); // again while that page loads
		waitForRows(lv, 21);
		settled(lv, 21);
		assertEquals(10, lv.getFirstVisiblePosition()); // the next page keeps the place

		lv.getAdapter().getView(0, null, lv).performClick();
		Intent open = shadowOf(topics).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(tid, open.getStringExtra("tid"));
		assertEquals("bbs", open.getStringExtra("type"));
		// Opening the topic clears its unread count on the server. The test polls until the count
		// reads "0".
		TestSupport.waitFor("the replies read", () -> {
			List<Theme> mine = Threads.getUserThreads(app, uid, 0, 1, 1);
			return "0".equals(mine.get(0).getCnt());
		});
		InfoTopicListActivity again = follow(my, R.id.textView1, InfoTopicListActivity.class);
		ListView lv2 = (ListView) again.findViewById(R.id.info_topic_comment_list);
		waitForRows(lv2, 20);
		// A fresh topics list no longer marks the topic as new.
		assertEquals(View.GONE, lv2.getAdapter().getView(0, null, lv2).findViewById(R.id.iv_new).getVisibility());

		InfoCommentListActivity comments = follow(my, R.id.tv_comment, InfoCommentListActivity.class);
		ListView lv3 = (ListView) comments.findViewById(R.id.info_topic_comment_list);
		// The owner replied once, so the comments list has exactly one row, and it opens the same
		// topic.
		waitForRows(lv3, 1);
		lv3.getAdapter().getView(0, null, lv3).performClick();
		Intent topic = shadowOf(comments).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(tid, topic.getStringExtra("tid"));
		assertEquals("bbs", topic.getStringExtra("type"));
	}
}
