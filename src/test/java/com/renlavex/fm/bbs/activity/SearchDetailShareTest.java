package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;

/** The detail's share button hands the post's text, link and first picture to the system share sheet. */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailShareTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	static Intent share(SearchDetailActivity detail) {
		detail.findViewById(R.id.iv_forward).performClick();
		// The button starts a chooser, and its EXTRA_INTENT holds the real send intent.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void sharesTextAndFirstPicture() throws Exception {
		// A session is needed before newTopic can post.
		ForumUsers.login(ForumUsers.GUOGUO, ForumUsers.GUOGUO_PWD);
		File picture = File.createTempFile("share", ".png");
		// An 800x600 PNG from the comment test's helper becomes the topic's picture.
		Files.write(picture.toPath(), BBSPostCommentActivityTest.png(800, 600));
		final String tid = ForumUsers.newTopic("10001", "分享" + System.nanoTime(), picture);
		final SearchDetailActivity detail = BBSPostCommentActivityTest.openDetail(tid);
		final Intent[] send = new Intent[1];
		// the picture is cached in the background; a tap before that shares the text only
		TestSupport.waitFor("the shared picture", () -> (send[0] = share(detail)).hasExtra(Intent.EXTRA_STREAM));
		assertEquals("image/*", send[0].getType());
		// The expected text is the post content, a fixed share suffix, and a read link that ends
		// with the topic's tid.
		assertEquals("测试内容分享自专业的育儿软件@宝贝全计划 http://bbs.story.example/read.php?tid=" + tid,
				send[0].getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = send[0].getParcelableExtra(Intent.EXTRA_STREAM);
		// ImageIO.read gives null for data it cannot decode, so non-null shows the shared file is
		// a real picture.
		assertNotNull(ImageIO.read(new File(stream.getPath())));
	}

	@Test
	public void postWithoutPictureSharesText() {
		SearchDetailActivity detail = BBSPostCommentActivityTest.openDetail("1000003");
		Intent send = share(detail);
		assertEquals("text/plain", send.getType());
		assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
		// Without a picture the type is text/plain, and the text still begins with the post
		// content.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("大家平时都给宝宝听什么故事？分享自"));
	}
}
