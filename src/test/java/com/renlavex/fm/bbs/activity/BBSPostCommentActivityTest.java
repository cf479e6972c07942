/*
 * Drives the comment and reply screens end to end against the stub server. A detail screen is
 * opened for a new topic, and a comment with a gallery picture is sent. The detail is then told
 * the result and reloads, and the new row is found and replied to. Robolectric only records
 * started intents, so every screen is built from the recorded intent, and results are handed back
 * by hand through receiveResult. Each run makes its text unique with System.nanoTime, so rows left
 * on the server by earlier runs cannot match. The helpers here are also used by the picture viewer
 * test.
 */
package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.model.Comment;

/** Commenting on a topic (with a gallery picture) and replying to a comment; the detail shows both after. */
@RunWith(RobolectricTestRunner.class)
public class BBSPostCommentActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	static SearchDetailActivity openDetail(String tid) {
		Intent i = new Intent().putExtra("tid", tid).putExtra("type", "bbs");
		SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, i).setup().get();
		// Returns only after the first load, so callers can read the list right away.
		waitLoaded(detail);
		return detail;
	}

	static void waitLoaded(final SearchDetailActivity detail) {
		TestSupport.waitFor("the topic and its comments", () -> detail.findViewById(R.id.pb_loading).getVisibility() == View.INVISIBLE
				&& ((TextView) detail.findViewById(R.id.tv_title)).getText().length() > 0);
	}

	/** The comment row that shows this text, or null. */
	static View row(SearchDetailActivity detail, String text) {
		ListView list = (ListView) detail.findViewById(R.id.listview);
		ListAdapter a = list.getAdapter();
		// Skips position 0 and the last position, treats only the items in between as comments,
		// and casts them to Comment.
		for (int p = 1; a != null && p < a.getCount() - 1; p++) {
			if (text.equals(((Comment) a.getItem(p)).getContent())) {
				// Builds a fresh row view from the adapter rather than reading the on-screen
				// child, so checks see what the adapter draws for that comment.
				return a.getView(p, null, list);
			}
		}
		return null;
	}

	static BBSPostCommentActivity post(Intent started, String text) {
		// A send that succeeds finishes the screen, so waiting on isFinishing is how this helper
		// knows the comment went.
		final BBSPostCommentActivity post = Robolectric.buildActivity(BBSPostCommentActivity.class, started).setup().get();
		((EditText) post.findViewById(R.id.et_content)).setText(text);
		post.findViewById(R.id.iv_confirm).performClick();
		TestSupport.waitFor("the comment sent", () -> post.isFinishing());
		return post;
	}

	@Test
	public void commentWithPictureThenReplyShowInDetail() throws Exception {
		// External storage is reported as mounted before any picture is picked, because the
		// picture path of the screen may write to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ForumUsers.login(ForumUsers.GUOGUO, ForumUsers.GUOGUO_PWD);
		// A new topic for each run, with a unique subject, so this run's comments are the only
		// ones on it.
		String tid = ForumUsers.newTopic("10001", "评论测试" + System.nanoTime(), null);
		final SearchDetailActivity detail = openDetail(tid);

		// comment on the topic, with a picture picked from the gallery
		detail.findViewById(R.id.iv_comment).performClick();
		// Robolectric records this intent instead of launching it, so the test builds the comment
		// screen itself from the intent.
		Intent toComment = shadowOf(detail).getNextStartedActivity();
		assertEquals(BBSPostCommentActivity.class.getName(), toComment.getComponent().getClassName());
		BBSPostCommentActivity post = Robolectric.buildActivity(BBSPostCommentActivity.class, toComment).setup().get();
		post.findViewById(R.id.iv_add_pic).performClick();
		Intent pick = shadowOf(post).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		final byte[] png = png(800, 600);
		// The content resolver gets both the image bytes and a one-row cursor for the picked URI,
		// so the screen can read the image and also query its row.
		shadowOf(post.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
		cursor.setResults(new Object[][] { { 7L } });
		shadowOf(post.getContentResolver()).setCursor(picked, cursor);
		// Hands the gallery result back to the screen as if the user had picked this image.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		String text = "恭喜宝宝" + System.nanoTime();
		((EditText) post.findViewById(R.id.et_content)).setText(text);
		post.findViewById(R.id.iv_confirm).performClick();
		final BBSPostCommentActivity sent = post;
		TestSupport.waitFor("the comment sent", () -> sent.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the screen sets RESULT_OK, which is what the detail is given next.
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

		// The detail learns of the new comment only through this result, which makes it reload;
		// waitLoaded then waits for that reload.
		shadowOf(detail).receiveResult(toComment, Activity.RESULT_OK, null);
		waitLoaded(detail);
		View row = row(detail, text);
		// The picture sent with the comment shows as a visible iv_pic in its row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_pic).getVisibility());

		// reply to that comment: its row opens the screen with the comment quoted
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// Starts at 1, the same way row counts, and assumes the comment exists, which the row
		// check above has already shown.
		int p = 1;
		while (!text.equals(((Comment) list.getAdapter().getItem(p)).getContent())) {
			p++;
		}
		// performItemClick takes the adapter position, matching the count used by row.
		list.performItemClick(row, p, p);
		Intent toReply = shadowOf(detail).getNextStartedActivity();
		// A tap on a row starts the comment screen with the int extra type set to 2, while the
		// other test builds the screen with 1.
		assertEquals(2, toReply.getIntExtra("type", 0));
		String answer = "谢谢" + System.nanoTime();
		BBSPostCommentActivity reply = post(toReply, answer);
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, null);
		waitLoaded(detail);
		// The reply's row quotes the comment it answers: tv_reply_content holds the first
		// comment's text.
		TextView quoted = (TextView) row(detail, answer).findViewById(R.id.tv_reply_content);
		assertEquals(View.VISIBLE, quoted.getVisibility());
		assertEquals(text, quoted.getText().toString());
	}

	/**
	 * Encodes a blank RGB image as PNG with javax.imageio, which runs on the plain JVM without an
	 * Android Bitmap.
	 */
	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Back asks before the draft goes; a comment the server refuses (a locked topic) keeps the screen and its text. */
	@Test
	public void backAsksAndRefusedCommentStays() {
		ForumUsers.login(ForumUsers.GUOGUO, ForumUsers.GUOGUO_PWD);
		// The screen is built from a hand-made intent for a fixed topic, with no detail screen
		// involved.
		Intent toComment = new Intent().putExtra("tid", "1000001").putExtra("title", "版规：欢迎来到亲亲小宝贝").putExtra("type", 1);
		BBSPostCommentActivity post = Robolectric.buildActivity(BBSPostCommentActivity.class, toComment).setup().get();
		EditText text = (EditText) post.findViewById(R.id.et_content);
		text.setText("收到");
		// Back with text in the box must not close the screen; it opens a confirm dialog instead.
		ForumPostTopicTest.back(post);
		assertFalse(post.isFinishing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button keeps the draft and the screen, which the asserts below depend on.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		post.findViewById(R.id.iv_confirm).performClick();
		// The wait is on the toast text, because a refused send leaves the activity open and there
		// is nothing else to wait on.
		TestSupport.waitFor("the refusal", () -> "发送失败：帖子已锁定，不能回复".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(post.isFinishing());
		assertEquals("收到", text.getText().toString());
	}
}
