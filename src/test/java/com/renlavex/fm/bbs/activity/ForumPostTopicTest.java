package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.model.Ptype;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.my.activity.LoginActivity;
import com.renlavex.fm.my.model.biz.UserBiz;

/** Issue 8 job 3 (post a topic, with a picture, after logging in) and job 2's pull to refresh, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostTopicTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pull(PullToRefreshListView ptr) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 700, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 700, 0));
	}

	@Test
	public void postTopicWithPictureThenPullShowsIt() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger, not a d-pad
		Intent forum = new Intent().putExtra("fid", "4").putExtra("title", "我上幼儿园").putExtra("ptype", new ArrayList<Ptype>());
		BBSTopicListActivity list = Robolectric.buildActivity(BBSTopicListActivity.class, forum).setup().get();
		TestSupport.waitFor("the list", () -> list.lvTopicList.getAdapter() != null);
		list.findViewById(R.id.iv_new_topic).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("4", next.getStringExtra("fid"));

		BBSPostTopicActivity post = Robolectric.buildActivity(BBSPostTopicActivity.class, next).setup().get();
		EditText title = (EditText) post.findViewById(R.id.et_title), content = (EditText) post.findViewById(R.id.et_content);
		View confirm = post.findViewById(R.id.btn_confirm);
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
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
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
		TestSupport.waitFor("the login", () -> loginScreen.isFinishing() && UserBiz.isLogin(post));

		confirm.performClick();
		TestSupport.waitFor("the answer", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.isFinishing());

		// back on the forum, a pull shows the new topic, with its picture
		pull((PullToRefreshListView) list.findViewById(R.id.ptrlv_comments));
		TestSupport.waitFor("the new topic in the list", () -> {
			for (Threads t : list.topicList) {
				if (t.getSubject().equals(subject)) {
					return "1".equals(t.getIfupload()) && "果果妈".equals(t.getAuthor());
				}
			}
			return false;
		});
	}
}
