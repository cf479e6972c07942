/*
 * Checks the bottom tab bar on the news screen and the exit flow from a tab. The single test
 * clicks the five bar buttons in a fixed order. For each click it checks the launched Intent's
 * target and its CLEAR_TOP flag, then builds that screen from the same Intent. The Intent for the
 * all-stories tab is kept on the way and reused to build the screen where Back is tested. That
 * screen is expected to close itself, the first news screen, MyService and the floating button
 * together.
 */
package com.renlavex.fm.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.activity.BBSCategoryListActivity;
import com.renlavex.fm.main.activity.view.MyFloatView;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.my.activity.MyActivity;
import com.renlavex.fm.news.activity.AllActivity;
import com.renlavex.fm.news.activity.NewsActivity;
import com.renlavex.fm.recommend.activity.RecommendActivity;

/** The bottom bar opens the five tabs; Back on a tab only asks to exit, and 确认 closes everything. */
@RunWith(RobolectricTestRunner.class)
public class MainBottomTest {

	@BeforeClass
	public static void server() {
		// Runs once before the test, so every activity built below starts only after the
		// TestSupport server is up.
		TestSupport.startServer();
	}

	@Test
	public void buttonsOpenTheirTabsAndConfirmedExitClosesEverything() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		View bar = news.findViewById(R.id.include);
		// buttons and tabs are parallel arrays, so index i of one must match index i of the other;
		// index 1 pairs ib_all with AllActivity, which is why i == 1 is kept below.
		int[] buttons = { R.id.ib_news, R.id.ib_all, R.id.ib_my, R.id.ib_bbs, R.id.ib_recommend };
		Class<?>[] tabs = { NewsActivity.class, AllActivity.class, MyActivity.class, BBSCategoryListActivity.class,
				RecommendActivity.class };
		Intent allTab = null;
		for (int i = 0; i < buttons.length; i++) {
			bar.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each click is checked
			// against its own start. A button that started nothing would give null and fail on
			// getComponent.
			Intent next = shadowOf(news).getNextStartedActivity();
			assertEquals(tabs[i].getName(), next.getComponent().getClassName());
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			// The target is built from the recorded Intent so it starts with whatever its button
			// put there; asSubclass is needed because the array is typed Class<?>.
			Robolectric.buildActivity(tabs[i].asSubclass(Activity.class), next).setup();
			if (i == 1) {
				allTab = next;
			}
		}
		AllActivity all = Robolectric.buildActivity(AllActivity.class, allTab).setup().get();
		MyFloatView floating = MyFloatView.getInstance(RuntimeEnvironment.getApplication());
		// The floating view is attached before Back so the confirmed exit can be shown to detach
		// it.
		floating.addView();
		TestSupport.waitFor("the floating button", floating::isAttachedToWindow);

		KeyEvent.DispatcherState keys = all.getWindow().getDecorView().getKeyDispatcherState();
		// DOWN and UP go through the decor view's dispatcher state, forming a whole press as a
		// real Back key would.
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(all, keys, all);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(all, keys, all);
		assertFalse(all.isFinishing()); // a whole press only asks
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出吗?", shadowOf(exit).getMessage().toString());
		// The negative button only dismisses the dialog, so the screen keeps running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(all.isFinishing());

		// A lone onKeyDown is enough to raise the dialog again, and this time it is confirmed.
		all.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The exit may not complete synchronously, so the test waits until both this tab and the
		// news screen built first are finishing.
		TestSupport.waitFor("the exit", () -> all.isFinishing() && news.isFinishing());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
		assertFalse(floating.isAttachedToWindow());
	}
}
