/*
 * Checks that tapping the picture of a topic posted with an image opens the full-size viewer. A
 * temporary PNG is uploaded with a new topic, and the detail is opened through the comment test's
 * helpers. The picture is tapped, and the viewer built from the recorded intent is inspected. The
 * viewer loads its image in the background, so the test waits for a BitmapDrawable before it reads
 * the width.
 */
package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;

/** The detail's picture opens the viewer with the post's pictures at full size. */
@RunWith(RobolectricTestRunner.class)
public class BBSSwitchImgActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void detailPictureOpensFullSizeViewer() throws Exception {
		ForumUsers.login(ForumUsers.GUOGUO, ForumUsers.GUOGUO_PWD);
		// newTopic takes a File for the upload, so the PNG bytes are written to a temporary file
		// first; being 800 px wide lets the width check tell the picture from a thumbnail.
		File picture = File.createTempFile("topic", ".png");
		Files.write(picture.toPath(), BBSPostCommentActivityTest.png(800, 600));
		String tid = ForumUsers.newTopic("10001", "晒图" + System.nanoTime(), picture);
		SearchDetailActivity detail = BBSPostCommentActivityTest.openDetail(tid);
		// The detail shows a picture only for a topic that has one, so a visible iv_pic proves the
		// upload went through.
		View pic = detail.findViewById(R.id.iv_pic);
		assertEquals(View.VISIBLE, pic.getVisibility());

		pic.performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(BBSSwitchImgActivity.class.getName(), next.getComponent().getClassName());
		BBSSwitchImgActivity viewer = Robolectric.buildActivity(BBSSwitchImgActivity.class, next).setup().get();
		ViewFlipper flipper = (ViewFlipper) viewer.findViewById(R.id.ViewFlipper1);
		// One picture was posted, so the flipper has one child and the counter reads 1/1.
		assertEquals(1, flipper.getChildCount());
		assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_num)).getText().toString());
		final ImageView shown = (ImageView) flipper.getChildAt(0);
		// Until the download ends, the ImageView holds some other drawable or none, so the test
		// waits for a BitmapDrawable.
		TestSupport.waitFor("the picture", () -> shown.getDrawable() instanceof BitmapDrawable);
		// the server's thumbnail is at most 200 px wide; the viewer shows the picture itself
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 200);
	}
}
