/*
 * Exercises posting a new topic from a forum's list and seeing it come back. It covers choosing
 * the type on a wheel, the empty-field checks, adding a gallery picture, and being sent to log in
 * first. The list is reloaded either by a pull to refresh or by handing back the activity result.
 * It also checks that back asks before a draft is dropped, and that a send the server refuses
 * leaves the screen as it was. Robolectric starts nothing itself, so each screen is built from a
 * recorded intent; the back helper is also used by the comment test.
 */
package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.model.Ptype;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.my.activity.LoginActivity;
import com.renlavex.fm.my.model.biz.UserBiz;

import kankan.wheel.widget.WheelView;

/** Posting a topic (with a picture, after logging in) and the pull to refresh that shows it; an empty forum, and the topic's type. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostTopicTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(PullToRefreshListView ptr) {
		// Advances the main looper by 100 ms first, so pending layout and posted work run before
		// the touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// Down near the top, moves to 300 and then 700 px in 50 ms steps, then up: a long downward
		// drag.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 700, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 700, 0));
	}

	/** The subjects that the list view shows. */
	static List<String> shown(BBSTopicListActivity list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.lvTopicList.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// The adapter on the list view may hold items that are not topics, such as a footer,
			// so only Threads are taken.
			if (a.getItem(i) instanceof Threads) {
				out.add(((Threads) a.getItem(i)).getSubject());
			}
		}
		return out;
	}

	static void waitForEnd(BBSTopicListActivity list) {
		TextView end = (TextView) list.footerView.findViewById(R.id.tv_click_to_refresh);
		// The footer shows the end text once a load finds no more topics; for an empty forum that
		// happens on the first load.
		TestSupport.waitFor("the end text", () -> list.lvTopicList.getAdapter() != null && "帖子已经获取到最后".equals(end.getText().toString()));
	}

	@Test
	public void postTopicWithTypeAndPictureInEmptyForumThenPullShowsIt() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger, not a d-pad
		ArrayList<Ptype> types = new ArrayList<Ptype>();
		for (String[] t : new String[][] { { "14", "转让" }, { "15", "求购" } }) {
			Ptype type = new Ptype();
			type.setId(t[0]);
			type.setName(t[1]);
			types.add(type);
		}
		// 团购▪二手 starts empty; a tab tapped before the first page has arrived
		Intent forum = new Intent().putExtra("fid", "9").putExtra("title", "团购▪二手").putExtra("ptype", types);
		BBSTopicListActivity list = Robolectric.buildActivity(BBSTopicListActivity.class, forum).setup().get();
		LinearLayout tabs = (LinearLayout) list.findViewById(R.id.ll_scrollview);
		// The wait below checks that the list still ends in the end text, rather than hanging,
		// after this early tap.
		tabs.getChildAt(0).performClick();
		waitForEnd(list);
		list.findViewById(R.id.iv_new_topic).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		// The new-topic screen gets the id of the forum it was opened from.
		assertEquals("9", next.getStringExtra("fid"));

		BBSPostTopicActivity post = Robolectric.buildActivity(BBSPostTopicActivity.class, next).setup().get();
		// the forum's types on a wheel; the chosen one is shown and goes with the post
		TextView typeChoice = (TextView) post.findViewById(R.id.tv_choice_classification);
		assertEquals(View.VISIBLE, typeChoice.getVisibility());
		typeChoice.performClick();
		AlertDialog wheelDialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) wheelDialog.findViewById(R.id.posts_classification)).setCurrentItem(1);
		wheelDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("求购", typeChoice.getText().toString());
		EditText title = (EditText) post.findViewById(R.id.et_title), content = (EditText) post.findViewById(R.id.et_content);
		View confirm = post.findViewById(R.id.btn_confirm);
		// Empty fields are refused at once, with no wait: first the title, then the content.
		confirm.performClick();
		assertEquals("发送失败，标题不能为空", ShadowToast.getTextOfLatestToast());
		String subject = "入园前的准备 " + System.nanoTime();
		title.setText(subject);
		confirm.performClick();
		assertEquals("发送失败，内容不能为空", ShadowToast.getTextOfLatestToast());
		content.setText("提前练习自己吃饭和上厕所。");

		// a picture from the gallery, resized and saved on the card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		post.findViewById(R.id.iv_add_pic).performClick();
		// Uses the for-result form because the screen asks the gallery for a result.
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The 1200x900 image is made with Android's Bitmap here, unlike the javax.imageio PNG in
		// the comment test.
		Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(post.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		RoboCursor row = new RoboCursor();
		row.setResults(new Object[][] { { 1 } });
		shadowOf(post.getContentResolver()).setCursor(uri, row);
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		// not logged in: the login screen first
		confirm.performClick();
		Intent login = shadowOf(post).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) loginScreen.findViewById(R.id.et_email)).setText("guoguo@mail.example");
		((EditText) loginScreen.findViewById(R.id.et_password)).setText("123456");
		loginScreen.findViewById(R.id.btn_login).performClick();
		// Both the login screen finishing and UserBiz.isLogin are needed before sending again.
		TestSupport.waitFor("the login", () -> loginScreen.isFinishing() && UserBiz.isLogin(post));

		// The same tap now sends the title, content, type and picture.
		confirm.performClick();
		TestSupport.waitFor("the answer", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());

		// back on the forum, a pull shows the new topic, with its picture
		pull((PullToRefreshListView) list.findViewById(R.id.ptrlv_comments));
		TestSupport.waitFor("the new topic in the list", () -> shown(list).contains(subject));
		// Relies on shown keeping the order of topicList, so an index found in one picks the same
		// topic in the other.
		Threads mine = list.topicList.get(shown(list).indexOf(subject));
		// Ifupload is 1 for this topic, which was sent with a picture.
		assertEquals("1", mine.getIfupload());
		// The author is the account that logged in above.
		assertEquals("果果妈", mine.getAuthor());

		// it stands under its type's tab, not under the other
		tabs.getChildAt(1).performClick();
		waitForEnd(list);
		assertFalse(shown(list).contains(subject));
		tabs.getChildAt(2).performClick();
		TestSupport.waitFor("the 求购 topics", () -> shown(list).contains(subject));
	}

	static void back(Activity screen) {
		// Sends both the down and the up event, so the screen gets a complete key press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Back asks before the draft goes; a post the server refuses keeps the screen and its text; a sent one shows in the list on return. */
	@Test
	public void backAsksFailedPostStaysSentPostShowsOnReturn() {
		// Logged in beforehand, so the send goes straight to the server without the login screen.
		ForumUsers.login(ForumUsers.GUOGUO, ForumUsers.GUOGUO_PWD);
		Intent forum = new Intent().putExtra("fid", "8").putExtra("title", "时尚健康").putExtra("ptype", new ArrayList<Ptype>());
		BBSTopicListActivity list = Robolectric.buildActivity(BBSTopicListActivity.class, forum).setup().get();
		list.findViewById(R.id.iv_new_topic).performClick();
		// The for-result intent is kept so that the post's result can be handed back to the list
		// later.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		BBSPostTopicActivity post = Robolectric.buildActivity(BBSPostTopicActivity.class, started.intent).setup().get();
		String subject = "换季穿衣 " + System.nanoTime();
		((EditText) post.findViewById(R.id.et_title)).setText(subject);
		((EditText) post.findViewById(R.id.et_content)).setText("早晚加一件薄外套。");
		back(post);
		assertFalse(post.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// a forum the server no longer has
		post.mFid = "99";
		post.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor("the refusal", () -> "版块不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused send keeps the screen open, with the title still in place.
		assertFalse(post.isFinishing());
		assertEquals(subject, ((EditText) post.findViewById(R.id.et_title)).getText().toString());

		post.mFid = "8";
		post.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitFor("the answer", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());
		// Handing back the post's own result code makes the list reload on return, so the topic
		// shows without a pull.
		shadowOf(list).receiveResult(started.intent, shadowOf(post).getResultCode(), null);
		TestSupport.waitFor("the new topic on return", () -> shown(list).contains(subject));
		// With an empty ptype list there is still only the 全部 tab after the reload.
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.ll_scrollview)).getChildCount());
	}
}
