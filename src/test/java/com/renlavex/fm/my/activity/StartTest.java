package com.renlavex.fm.my.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.news.activity.NewsActivity;

/** The start: the launcher's splash opens the home tab, which fills its shelf from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void launcherOpensHomeWithServerShelf() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());

		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, next).setup().get();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		TestSupport.waitFor("the shelf", () -> shelf.getAdapter().getCount() > 0);
	}
}
