/*
 * Reaches RecommendActivity through the recommend button in NewsActivity's included tab bar. The
 * web view's last loaded URL is fetched with URLHelper, because the shadow WebView only records
 * URLs and renders nothing; the page titles then tell the two tabs apart.
 */
package com.renlavex.fm.recommend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.webkit.WebView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.news.activity.NewsActivity;
import com.renlavex.fm.util.web.URLHelper;

/** The recommend tab: its two web tabs load their pages from the server. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void webTabsLoadTheirPagesFromTheServer() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		news.findViewById(R.id.include).findViewById(R.id.ib_recommend).performClick();
		Intent tab = shadowOf(news).getNextStartedActivity();
		RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, tab).setup().get();
		WebView web = (WebView) recommend.findViewById(R.id.webview);

		// The default tab's URL must serve the page titled 绘本推荐. Switching to 精品 and back must
		// load exactly that same URL again.
		String huiben = shadowOf(web).getLastLoadedUrl();
		assertTrue(URLHelper.getResultByUrl(huiben).contains("<title>绘本推荐</title>"));
		recommend.findViewById(R.id.btn_jingpin).performClick();
		String jingpin = shadowOf(web).getLastLoadedUrl();
		assertTrue(URLHelper.getResultByUrl(jingpin).contains("<title>精品推荐</title>"));
		recommend.findViewById(R.id.btn_huiben).performClick();
		assertEquals(huiben, shadowOf(web).getLastLoadedUrl());
	}
}
