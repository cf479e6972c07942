/*
 * Walks from the home shelf to a shelf's page and on to a book's story list, all served by the
 * stub server. It checks the page title, the second book's name and its 热 label, and the extras
 * the book click puts on the StoryActivity intent.
 */
package com.renlavex.fm.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;

/** A shelf's page lists its books (with the new/hot label); a book opens its story list. */
@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void bookPageListsItsBooksAndABookOpensItsStories() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		final GridView shelf = (GridView) news.findViewById(R.id.gridview);
		// Waiting on getChildCount rather than the adapter count means the clicks go to rows that
		// have been laid out.
		TestSupport.waitFor("the shelf", () -> shelf.getChildCount() == 2);
		shelf.getChildAt(0).performClick();
		BookActivity page = Robolectric.buildActivity(BookActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();

		assertEquals("经典童话", ((TextView) page.findViewById(R.id.top)).getText().toString());
		final GridView books = (GridView) page.findViewById(R.id.gridview);
		TestSupport.waitFor("the books", () -> books.getChildCount() == 2);
		View second = books.getChildAt(1);
		assertEquals("安徒生童话", ((TextView) second.findViewById(R.id.textview)).getText().toString());
		// The label is a TextView whose text and visibility are set per book; here it shows 热.
		TextView label = (TextView) second.findViewById(R.id.iv_new_recommend);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("热", label.getText().toString());

		second.performClick();
		Intent stories = shadowOf(page).getNextStartedActivity();
		assertEquals(StoryActivity.class.getName(), stories.getComponent().getClassName());
		// These are the extra keys as StoryActivity reads them, "titile" included.
		assertEquals(102, stories.getIntExtra("bookId", 0));
		assertEquals("安徒生童话", stories.getStringExtra("titile"));
		assertEquals("安徒生笔下温暖又奇妙的故事。", stories.getStringExtra("desctext"));
	}
}
