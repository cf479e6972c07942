/*
 * Covers the settings screen opened from the 我的 tab: logout, the play-mode and sleep-timer popups,
 * the wifi-only switch, the cache size and clearing, the link pages and the service dialog. Before
 * each test, a MyService binder subclass is registered with the shadow application. When settings
 * binds the service, its timer and pause calls land in the timers list and the pauses counter, not
 * in a player. Each test opens a fresh settings screen through openSettings. Tests that reach the
 * network use the stub server, which is started once for the class.
 */
package com.renlavex.fm.my.activity;

import static com.renlavex.fm.my.activity.MineSupport.follow;
import static com.renlavex.fm.my.activity.MineSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.news.activity.StoryActivity;
import com.renlavex.fm.recommend.activity.RecommendActivity;

/** Logging out, and the settings screen reached from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Shared preferences, service binding and the latest popup window are all read through this
	 * application object.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test method, so timers and pauses start empty and at
	 * zero in every test.
	 */
	private final List<Integer> timers = new ArrayList<Integer>();
	private int pauses;

	@BeforeClass
	public static void server() {
		// Static, so it runs once for the class before any test instance exists.
		TestSupport.startServer();
	}

	/** Opens settings from the 我的 tab, bound (as Android binds it) to MyService's binder, which records the calls. */
	private OptionActivity openSettings() {
		// Builds a new 我的 tab each time, so settings opens from the current state, for example
		// showing the logged-in name or hiding logout.
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		OptionActivity option = follow(my, R.id.iv_option, OptionActivity.class);
		// Idling delivers posted work such as the service connection, so the recording binder is
		// in place before the test clicks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return option;
	}

	@Before
	public void bindRecordingService() {
		// The service only provides the enclosing instance that the inner MyBinder class needs.
		MyService service = Robolectric.buildService(MyService.class).get(); // not created: no player left behind
		MyService.MyBinder binder = service.new MyBinder() {
			@Override
			public void setTimer(int date) {
				timers.add(date);
			}

			@Override
			public void pause() {
				pauses++;
			}
		};
		// The shadow hands this binder to any bindService call for MyService's component, which is
		// how OptionActivity receives it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), binder);
	}

	/**
	 * Picks a row in the most recent popup window by index. getView builds the row view that the
	 * click handler receives, and the position doubles as the item id.
	 */
	private void choose(int position) {
		ListView lv = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void logoutEndsTheAccount() {
		// nanoTime makes the name, email and password different on each run, so registration does
		// not collide with an account left on the shared server.
		long n = System.nanoTime();
		MineSupport.register(app, "注销" + n, "out" + n + "@mail.example", "pw" + n);
		MineSupport.login(app, "out" + n + "@mail.example", "pw" + n);
		OptionActivity option = openSettings();
		assertEquals("注销" + n, text(option, R.id.tv_userinfo));
		option.findViewById(R.id.btn_logout).performClick();
		// Logout asks for confirmation first; only the positive button ends the account.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the posted logout work before the finishing state, the toast and the login
		// state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(option.isFinishing());
		assertEquals("用户已注销", ShadowToast.getTextOfLatestToast());
		assertFalse(UserBiz.isLogin(app));

		// no account left: the private messages ask to log in (they read a missing EMAIL as no account)
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		follow(my, R.id.tv_privateletter, InfoMessageListActivity.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// With no account, the reopened settings screen hides logout, and the user-info row leads
		// to login instead.
		OptionActivity again = openSettings();
		assertEquals(View.GONE, again.findViewById(R.id.btn_logout).getVisibility());
		follow(again, R.id.tv_userinfo, LoginActivity.class);
	}

	@Test
	public void popupsSetLoopModeAndSleepTimerAndWifiOnlyPausesOnMobileData() {
		OptionActivity option = openSettings();
		// The keys below must match what the screen writes exactly, spelling included.
		SharedPreferences play = app.getSharedPreferences("PLAY_SHEZHI", Context.MODE_PRIVATE);

		option.findViewById(R.id.tv_play_model).performClick();
		// Index 2 in the mode popup; the index itself, 2, is what gets stored.
		choose(2);
		assertEquals("随机循环", text(option, R.id.tv_model_text));
		assertEquals(2, play.getInt("PLAY_SHEZHI_MODEL", 0));

		option.findViewById(R.id.tv_timing_play).performClick();
		// Index 4 in the timing popup is the 30-minute entry. The index 4 is stored, and 30 × 60 ×
		// 1000 = 1800000 ms is passed to the binder.
		choose(4);
		assertEquals("30分钟", text(option, R.id.tv_timing_text));
		assertEquals(4, play.getInt("PLAY_SHEZHI_TIMING", 0));
		assertEquals("[1800000]", timers.toString());
		option.findViewById(R.id.tv_timing_play).performClick();
		// Index 0 sends 0 to the binder, which is appended after the earlier 1800000.
		choose(0);
		assertEquals("[1800000, 0]", timers.toString());
		option.findViewById(R.id.tv_timing_play).performClick();
		// Choosing 30 minutes again leaves that value for the reopened screen to show.
		choose(4);

		// wifi is there but not connected (Robolectric's default): turning wifi-only on pauses the story
		option.findViewById(R.id.iv_wifi).performClick();
		assertTrue(play.getBoolean("PLAY_SHEZHT_WIFI", false));
		// The switch causes exactly one call to the binder's pause.
		assertEquals(1, pauses);

		// A new tab and settings instance read the saved choices back from preferences.
		OptionActivity reopened = openSettings();
		assertEquals("随机循环", text(reopened, R.id.tv_model_text));
		assertEquals("30分钟", text(reopened, R.id.tv_timing_text));
	}

	@Test
	public void wifiOnlyStopsOnlinePlayAndDownloadUntilWifiIsConnected() {
		// Turning wifi-only on stores the flag that the story list reads later.
		openSettings().findViewById(R.id.iv_wifi).performClick();
		Intent book = new Intent(app, StoryActivity.class).putExtra("bookId", 101).putExtra("titile", "格林童话");
		StoryActivity stories = Robolectric.buildActivity(StoryActivity.class, book).setup().get();
		final ListView lv = (ListView) stories.findViewById(R.id.listview);
		// The list fills from the stub server asynchronously; waitFor polls until the three
		// stories for bookId 101 have arrived.
		TestSupport.waitFor("the stories", () -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(0, null, lv);

		row.performClick();
		assertEquals("已设置只能在WIFI状态下播放,请在设置页面更改 ", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.iv_story_download).performClick();
		assertEquals("已设置只能在WIFI状态下下载,请在设置页面更改。", ShadowToast.getTextOfLatestToast());
		// Neither the refused play nor the refused download started an activity.
		assertNull(shadowOf(stories).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks wifi as connected. The same row click now opens the player, so the check depends
		// on the connection and not on the switch alone.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		row.performClick();
		Intent play = shadowOf(stories).getNextStartedActivity();
		assertEquals(PlayOnLineMP3Activity.class.getName(), play.getComponent().getClassName());
	}

	@Test
	public void cacheVersionPagesAndServiceDialog() throws Exception {
		File cached = new File(app.getCacheDir(), "cover.jpg");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		cached.setLastModified(System.currentTimeMillis() - 60000);
		OptionActivity option = openSettings();
		// The 2048 bytes written above are shown as 2048 / 1024 = 2.00K, with two decimals.
		assertEquals("2.00K", text(option, R.id.tv_clear_cache_size));
		assertEquals("版本 V2.6.0", text(option, R.id.tv_version));

		option.findViewById(R.id.tv_clear_cache).performClick();
		// The file is deleted and the size text emptied at once, but the toast arrives later,
		// hence the waitFor.
		assertFalse(cached.exists());
		assertEquals("", text(option, R.id.tv_clear_cache_size));
		TestSupport.waitFor("the cleared toast", () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));

		// follow starts the activity the click opened; each link page loads its address into the
		// web view.
		WebViewActivity weibo = follow(option, R.id.tv_weibo, WebViewActivity.class);
		assertEquals("http://social.example/exampleaccount",
				shadowOf((WebView) weibo.findViewById(R.id.webview)).getLastLoadedUrl());
		WebViewActivity faq = follow(option, R.id.tv_faq, WebViewActivity.class);
		assertEquals("http://api.app.example/faq.php?controller=faq&action=faqAndroid",
				shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
		// WeChat is reached through a plain ACTION_VIEW intent carrying the address, not through
		// an in-app page.
		option.findViewById(R.id.tv_wechat).performClick();
		Intent wechat = shadowOf(option).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, wechat.getAction());
		assertEquals("http://wechat.example/r/exampleid", wechat.getDataString());
		follow(option, R.id.tv_tuijian, RecommendActivity.class);

		option.findViewById(R.id.tv_online_service).performClick();
		Dialog service = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) service.findViewById(R.id.tv_dialog_service_text)).getText().toString().startsWith("官方QQ"));
		service.findViewById(R.id.bt_dialog_ok).performClick();
		assertFalse(service.isShowing());
	}
}
