/*
 * Drives the 我的 tab activity under Robolectric in two states, logged out and logged in, and checks
 * what each state shows and where each control leads. The logged-out test seeds the story table
 * before the activity is built, so the counts read during setup reflect those rows. It then walks
 * each control through clickAndTake, which clicks a view and takes the next intent the shadow
 * activity recorded. The logged-in test stores an account through CommonDialog before setup, so
 * the activity starts in the logged-in state.
 */
package com.renlavex.fm.my.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.bbs.hunluan.CommonDialog;
import com.renlavex.fm.bbs.hunluan.Story;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.news.model.dao.PlayStoryDaoImpl;
import com.renlavex.fm.news.model.dao.StoryDBHelp;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

/** The 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

	/**
	 * Clicks the view and returns the intent it started, or null if it started none. Each call
	 * takes that intent off the shadow's queue, so successive clicks on one activity are checked
	 * in order.
	 */
	private static Intent clickAndTake(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * If the click starts nothing, clickAndTake returns null and this line fails with a
	 * NullPointerException rather than an assertion message.
	 */
	private static void assertOpens(Activity a, int id, Class<?> target) {
		assertEquals(target.getName(), clickAndTake(a, id).getComponent().getClassName());
	}

	@Test
	public void loggedOutTabShowsCountsAndLeadsToEachPart() {
		Context ctx = RuntimeEnvironment.getApplication();
		StoryDaoImpl stories = new StoryDaoImpl(ctx);
		com.renlavex.fm.news.model.Story played = new com.renlavex.fm.news.model.Story();
		played.setName("小兔子乖乖");
		played.setLastTimePlay(System.currentTimeMillis());
		// This story has a last-play time and no download path; the loop below adds two stories
		// that have download paths, matching the expected history count of 1 and download count of
		// 2.
		stories.insert(played);
		for (String path : new String[] { "/sdcard/a.mp3", "/sdcard/b.mp3" }) {
			com.renlavex.fm.news.model.Story loaded = new com.renlavex.fm.news.model.Story();
			loaded.setName(path);
			loaded.setDownloadPath(path);
			stories.insert(loaded);
		}

		// setup() runs create, start and resume, and the counts are filled in then, so the rows
		// above must already exist.
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
		MyActivity my = controller.get();
		assertEquals("点击登录", ((TextView) my.findViewById(R.id.tv_username)).getText().toString());
		assertEquals("1", ((TextView) my.findViewById(R.id.tv_history_size)).getText().toString());
		assertEquals("2", ((TextView) my.findViewById(R.id.tv_download_size)).getText().toString());
		// the floating label shows only while there is a play list, as on the other tabs
		assertEquals(View.GONE, my.findViewById(R.id.iv_icon_label_my).getVisibility());

		assertOpens(my, R.id.rl_login, LoginActivity.class);
		assertOpens(my, R.id.iv_option, OptionActivity.class);
		assertOpens(my, R.id.tv_history, HistoryListActivity.class);
		assertOpens(my, R.id.tv_download, DownloadListActivity.class);
		assertOpens(my, R.id.tv_privateletter, InfoMessageListActivity.class);
		assertOpens(my, R.id.textView2, FavoriteListActivity.class);
		// my topics and my comments need an account
		assertOpens(my, R.id.textView1, LoginActivity.class);
		// The latest toast comes from the topics click just before, which is turned away without
		// an account.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertOpens(my, R.id.tv_comment, LoginActivity.class);

		// a new favourite list appears in the tab's list
		ListView lists = (ListView) my.findViewById(R.id.listview);
		// The count is taken before the dialog, so the check is relative to whatever lists already
		// exist.
		int before = lists.getAdapter().getCount();
		my.findViewById(R.id.rl_add_new).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_name)).setText("睡前故事");
		dialog.findViewById(R.id.tv_save).performClick();
		// Idling runs work that the save posted to the main looper, such as refreshing the
		// adapter, before the count is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(before + 1, lists.getAdapter().getCount());

		// This Story is the hunluan play-list type, not the news model Story used above; inserting
		// it after setup and then pausing and resuming makes the tab check again and show the
		// label.
		Story playing = new Story();
		playing.setTitle("小兔子乖乖");
		playing.setMp3_url("http://media.example/1.mp3");
		new PlayStoryDaoImpl(new StoryDBHelp(ctx)).insert(playing);
		controller.pause().resume();
		assertEquals(View.VISIBLE, my.findViewById(R.id.iv_icon_label_my).getVisibility());
	}

	@Test
	public void loggedInTabShowsNameAndOpensProfileTopicsAndComments() {
		Context ctx = RuntimeEnvironment.getApplication();
		User user = new User();
		user.setUid("10001");
		user.setEmail("guoguo@mail.example");
		user.setUsername("果果妈");
		List<User> users = new ArrayList<User>();
		users.add(user);
		// The account must be stored before the activity is built, because the tab reads the login
		// state during setup.
		new CommonDialog().setLoginInfo(users, null, "123456", ctx);

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("果果妈", ((TextView) my.findViewById(R.id.tv_username)).getText().toString());
		assertOpens(my, R.id.rl_login, InfoUserActivity.class);
		Intent topics = clickAndTake(my, R.id.textView1);
		assertEquals(InfoTopicListActivity.class.getName(), topics.getComponent().getClassName());
		// The uid stored with the account above is passed as the "uid" extra to both the topics
		// list and the comments list.
		assertEquals("10001", topics.getStringExtra("uid"));
		Intent comments = clickAndTake(my, R.id.tv_comment);
		assertEquals(InfoCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("10001", comments.getStringExtra("uid"));
	}
}
