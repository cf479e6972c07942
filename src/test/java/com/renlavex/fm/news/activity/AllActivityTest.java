/*
 * Follows the ib_all button from the home tab to AllActivity, waits for the stub server's two age
 * groups, and checks that each button swaps the books in the grid. The reload button must rebuild
 * the buttons rather than add to them. A second AllActivity, built after the first is destroyed,
 * must start on the group chosen earlier, shown by its selected background. titles reads Book
 * titles straight from the grid adapter, so the checks do not depend on rendered rows.
 */
package com.renlavex.fm.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.news.model.Book;

/** 全年龄: one button per age group from the server, each showing its books; the choice is remembered. */
@RunWith(RobolectricTestRunner.class)
public class AllActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Test
	public void ageButtonsShowTheirBooksAndTheChosenGroupIsRemembered() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// The button sits inside the included layout, so it is looked up through that layout.
		news.findViewById(R.id.include).findViewById(R.id.ib_all).performClick();
		Intent tab = shadowOf(news).getNextStartedActivity();
		assertEquals(AllActivity.class.getName(), tab.getComponent().getClassName());

		ActivityController<AllActivity> first = Robolectric.buildActivity(AllActivity.class, tab).setup();
		final LinearLayout groups = (LinearLayout) first.get().findViewById(R.id.rl_booktype);
		final GridView grid = (GridView) first.get().findViewById(R.id.gridview);
		// The buttons are added when the server answers; waitFor polls until both exist.
		TestSupport.waitFor("the age groups", () -> groups.getChildCount() == 2);
		// buttons run from the last group to the first; with no choice yet the last group shows
		assertEquals(Arrays.asList("格林童话", "安徒生童话", "好习惯养成"), titles(grid));
		// Because the buttons are in reverse order, child 1 is the first group.
		groups.getChildAt(1).performClick();
		assertEquals(Arrays.asList("唐诗三百首", "好习惯养成"), titles(grid));
		// reload: the buttons are built again, not added to, and the choice stays
		first.get().findViewById(R.id.iv_wanglibugeili_cxjz_all).performClick();
		// Reload shows a loading dialog while it fetches again; once the dialog is gone, the new
		// answer has been applied.
		final Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor("the reload", () -> !loading.isShowing());
		// Still 2 after the reload, not 4.
		assertEquals(2, groups.getChildCount());
		assertEquals(Arrays.asList("唐诗三百首", "好习惯养成"), titles(grid));
		// Full teardown, so the next instance cannot take the choice from a live activity; it has
		// to come from storage.
		first.pause().stop().destroy();

		AllActivity again = Robolectric.buildActivity(AllActivity.class, tab).setup().get();
		final LinearLayout groupsAgain = (LinearLayout) again.findViewById(R.id.rl_booktype);
		TestSupport.waitFor("the age groups", () -> groupsAgain.getChildCount() == 2);
		assertEquals(Arrays.asList("唐诗三百首", "好习惯养成"), titles((GridView) again.findViewById(R.id.gridview)));
		// Selection is shown by the background resource: child 1, chosen earlier, is selected and
		// child 0 is not.
		assertEquals(R.drawable.qnd_selected, shadowOf(groupsAgain.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.qnd_not_selected, shadowOf(groupsAgain.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((Book) grid.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
