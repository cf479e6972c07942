/*
 * Drives story playback end to end. StoryActivity lists book 101's three stories, and a row tap
 * starts PlayOnLineMP3Activity. The startService intents it queues are handed by hand to a single
 * MyService controller. The shadow MediaPlayer gets a fixed duration for the three mp3 URLs, so a
 * story's completion is reached by advancing the main looper's clock. setUp resets the statics
 * shared across tests, and tearDown destroys the service and drains the looper so nothing carries
 * into the next test.
 */
package com.renlavex.fm.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.hunluan.Commons;
import com.renlavex.fm.main.activity.view.MyFloatView;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.media.service.MyService;
import com.renlavex.fm.news.activity.StoryActivity;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.PlayStoryDaoImpl;
import com.renlavex.fm.news.model.dao.StoryDBHelp;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

/** Playing a story list through PlayOnLineMP3Activity and MyService. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * A story's URL is this prefix plus its tid and ".mp3", so tid 5002 gives the prefix followed
	 * by 5002.mp3. It must match the URL the app plays for the registered media info to apply.
	 */
	static final String MP3 = "http://img.example/upload/system/story/mp3/";
	/**
	 * Length in milliseconds given to every registered mp3; idling the looper for exactly this
	 * long is how tests reach the end of a story.
	 */
	static final int DURATION = 600000;

	Application app;
	/**
	 * Created from the first started intent and reused after that, so one MyService instance
	 * receives every command; null means not yet created or already destroyed.
	 */
	ServiceController<MyService> service;
	/**
	 * Kept so a test can drive the player screen's lifecycle directly.
	 */
	ActivityController<PlayOnLineMP3Activity> screen;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The service's player and the floating button are process-wide statics; each test has its
		// own application.
		MyService.mMediaPlayer = null;
		// Clearing the private static INSTANCE makes MyFloatView.getInstance build a new view for
		// this test's application rather than return one from an earlier test.
		Field button = MyFloatView.class.getDeclaredField("INSTANCE");
		button.setAccessible(true);
		button.set(null, null);
		// Only tids 5001 to 5003 get media info, so every story a test plays must come from this
		// set.
		for (int tid : new int[] { 5001, 5002, 5003 }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP3 + tid + ".mp3"), new MediaInfo(DURATION, 0));
		}
	}

	@After
	public void tearDown() {
		// Tests that destroy the service themselves set the field to null, so it is not destroyed
		// twice.
		if (service != null) {
			service.destroy();
		}
		// Lets callbacks posted during destroy run before the next test starts.
		idle();
	}

	static void idle() {
		// Runs every task already due on the main looper without advancing its clock; delayed work
		// needs idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The story list of 格林童话 (book 101) as BookActivity opens it, with its three stories. */
	StoryActivity openBook() {
		Intent intent = new Intent(app, StoryActivity.class);
		// The extra keys must match the ones StoryActivity reads, spelled exactly as written here.
		intent.putExtra("bookId", 101);
		intent.putExtra("titile", "格林童话");
		intent.putExtra("desctext", "");
		StoryActivity story = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
		final ListView lv = (ListView) story.findViewById(R.id.listview);
		// The rows fill in after setup, so the helper waits until all three are present instead of
		// asserting at once.
		TestSupport.waitFor("the stories", () -> lv.getAdapter().getCount() == 3);
		return story;
	}

	/** Taps a row of the list and opens the player the tap starts. */
	PlayOnLineMP3Activity playRow(StoryActivity story, int row) {
		ListView lv = (ListView) story.findViewById(R.id.listview);
		// A null convertView inflates a fresh row, and the click goes to that row view's own
		// listener rather than through the ListView.
		lv.getAdapter().getView(row, null, lv).performClick();
		Intent play = shadowOf(story).getNextStartedActivity();
		assertEquals(PlayOnLineMP3Activity.class.getName(), play.getComponent().getClassName());
		// Robolectric does not start services by itself, so runService must deliver the intents
		// the player has queued.
		screen = Robolectric.buildActivity(PlayOnLineMP3Activity.class, play).setup();
		PlayOnLineMP3Activity player = screen.get();
		runService();
		return player;
	}

	/** Hands every startService intent to MyService (created on the first), then lets it prepare. */
	void runService() {
		Intent intent;
		// Drains every queued start, because one action can queue several intents that must reach
		// the service in order.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MyService.class, intent).create();
			}
			// Start id 1 is fixed; idling after each command lets the service's posted work run
			// before the next one arrives.
			service.withIntent(intent).startCommand(0, 1);
			idle();
		}
	}

	static void assertPlays(int tid) {
		// The shadow player records the source it was given, so comparing sources tells which
		// story is current.
		assertEquals(DataSource.toDataSource(MP3 + tid + ".mp3"), shadowOf(MyService.mMediaPlayer).getDataSource());
		assertTrue(MyService.mMediaPlayer.isPlaying());
	}

	static int iconOf(ImageView v) {
		// Gives the resource id the drawable was created from, so icons can be compared with
		// R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static Story stored(String tid) {
		// get(0) throws if no story with this web id was stored.
		return new StoryDaoImpl(RuntimeEnvironment.getApplication()).getListByWebIds(new String[] { tid }).get(0);
	}

	static void setMode(int mode) {
		// The completion test expects 1 to mean single repeat and 2 random.
		RuntimeEnvironment.getApplication().getSharedPreferences("PLAY_SHEZHI", 0).edit().putInt("PLAY_SHEZHI_MODEL", mode).commit();
	}

	/** Opens the player's "more" popup and one of its dialogs. */
	AlertDialog openDialog(PlayOnLineMP3Activity player, int button) {
		player.findViewById(R.id.btn_more).performClick();
		// The more button opens a popup window; the dialog buttons live in its content view, found
		// through the application's latest popup.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog dialog) {
		// Idling after the click lets work posted by it finish before the test reads preferences
		// or player state.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	// a list row plays the list from that story; play/pause, next, previous and seek
	@Test
	public void rowPlaysListFromThereWithControls() {
		// Row 1 is the second story, tid 5002, and the list plays on from there.
		PlayOnLineMP3Activity player = playRow(openBook(), 1);
		assertPlays(5002);
		assertEquals("《格林童话》白雪公主", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());

		// Each toggle click queues a service intent, hence runService after each one.
		player.findViewById(R.id.btn_play).performClick();
		runService();
		assertFalse(MyService.mMediaPlayer.isPlaying());
		player.findViewById(R.id.btn_play).performClick();
		runService();
		assertTrue(MyService.mMediaPlayer.isPlaying());

		player.findViewById(R.id.btn_down).performClick();
		runService();
		assertPlays(5003);
		player.findViewById(R.id.btn_up).performClick();
		runService();
		assertPlays(5002);

		SeekBar bar = (SeekBar) player.findViewById(R.id.SeekBar01);
		// The listener is called directly with fromUser true, as a drag would call it; 120000 ms
		// lies within the 600000 ms duration.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 120000, true);
		idle();
		assertEquals(120000, MyService.mMediaPlayer.getCurrentPosition());
	}

	// on completion the next story by loop mode
	@Test
	public void completionFollowsLoopMode() {
		playRow(openBook(), 2);
		// Row 2 is the last story, 5003; one full duration completes it, and index 2 + 1 wraps to
		// index 0, tid 5001.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		assertPlays(5001); // sequential wraps to the first

		setMode(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		assertPlays(5001); // single repeats

		setMode(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		// The random pick is read back from the static mCurrent, so mCurrent 2, for example,
		// expects tid 5003.
		assertPlays(5001 + PlayOnLineMP3Activity.mCurrent); // random: any story of the list
	}

	// the wifi-only setting stops online play without a wifi connection
	@Test
	public void wifiOnlyGateStopsRowWithoutWifi() {
		StoryActivity story = openBook();
		app.getSharedPreferences("PLAY_SHEZHI", 0).edit().putBoolean("PLAY_SHEZHT_WIFI", true).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported disconnected, so the wifi-only preference must refuse online play.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ListView lv = (ListView) story.findViewById(R.id.listview);
		lv.getAdapter().getView(0, null, lv).performClick();
		assertNull(shadowOf(story).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已设置只能在WIFI状态下播放"));
	}

	// loop-mode dialog
	@Test
	public void loopModeDialogSavesChoice() {
		PlayOnLineMP3Activity player = playRow(openBook(), 0);
		AlertDialog dialog = openDialog(player, R.id.btn_recycle);
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		// Item 1 is single repeat; the choice is saved only when 确定 is pressed.
		shadowOf(dialog).clickOnItem(1);
		ok(dialog);
		SharedPreferences play = app.getSharedPreferences("PLAY_SHEZHI", 0);
		assertEquals(1, play.getInt("PLAY_SHEZHI_MODEL", -1));

		ok(openDialog(player, R.id.btn_recycle)); // 确定 without a tap keeps the checked mode
		assertEquals(1, play.getInt("PLAY_SHEZHI_MODEL", -1));
		// In single mode next keeps story 5001, which was started from row 0.
		player.findViewById(R.id.btn_down).performClick(); // single: next stays on the story
		runService();
		assertPlays(5001);
	}

	// sleep timer pauses and closes the player; 取消定时 stops it
	@Test
	public void sleepTimerPausesAndClosesUnlessCancelled() {
		PlayOnLineMP3Activity player = playRow(openBook(), 0);
		AlertDialog dialog = openDialog(player, R.id.btn_time);
		// Seven timer choices. The test expects item 1 to fire within five minutes and item 0 to
		// cancel a running timer.
		assertEquals(7, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		ok(dialog);
		dialog = openDialog(player, R.id.btn_time);
		shadowOf(dialog).clickOnItem(0);
		ok(dialog);
		// After cancelling, five minutes pass with playback untouched and the screen still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		runService();
		assertTrue(MyService.mMediaPlayer.isPlaying());
		assertFalse(player.isFinishing());

		dialog = openDialog(player, R.id.btn_time);
		shadowOf(dialog).clickOnItem(1);
		ok(dialog);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		runService();
		assertFalse(MyService.mMediaPlayer.isPlaying());
		assertTrue(player.isFinishing());
		// When the timer has fired, the saved timing is reset to 0.
		assertEquals(0, app.getSharedPreferences("PLAY_SHEZHI", 0).getInt("PLAY_SHEZHI_TIMING", -1));
	}

	// download from a list row and from the player
	@Test
	public void downloadsFromRowAndPlayer() {
		StoryActivity story = openBook();
		ListView lv = (ListView) story.findViewById(R.id.listview);
		final ImageView down = (ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_story_download);
		down.performClick();
		// The download finishes asynchronously, so the test waits for the row's icon to switch to
		// the downloaded one.
		TestSupport.waitFor("the row's download", () -> iconOf(down) == R.drawable.ic_story_downloaded);
		assertDownloaded("5001", "小红帽");
		// Row 1's view is passed as convertView for row 0. Tapping download on this reused view
		// for an already downloaded story must show no toast, so the count stays the same.
		View recycled = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv); // a reused row view shows the downloaded story
		int toasts = ShadowToast.shownToastCount();
		recycled.findViewById(R.id.iv_story_download).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());

		PlayOnLineMP3Activity player = playRow(story, 1);
		player.findViewById(R.id.btn_download).performClick();
		// The player's download is done once the stored story has a path.
		TestSupport.waitFor("the player's download", () -> stored("5002").getDownloadPath() != null);
		assertDownloaded("5002", "白雪公主");
		assertEquals(R.drawable.ic_play_download_checked,
				shadowOf(player.findViewById(R.id.btn_download).getBackground()).getCreatedFromResId());
	}

	static void assertDownloaded(String tid, String title) {
		// The file must be non-empty. LoadStoryAdapter must mark the title as already downloaded
		// and map it back to the tid, going from title to id to artical id.
		File file = new File(stored(tid).getDownloadPath());
		assertTrue(file.length() > 0);
		LoadStoryAdapter load = new LoadStoryAdapter(RuntimeEnvironment.getApplication());
		load.openReadable();
		assertEquals("true", load.queryIsAlready(title));
		assertEquals(tid, load.queryArticalId(load.queryId(title)));
		load.close();
	}

	// the floating label pauses/resumes and, dragged, reopens the player
	@Test
	public void floatingLabelTogglesAndReopensPlayer() {
		playRow(openBook(), 1);
		// The play list must hold all three stories before StoryActivity is reopened, so the
		// reopened screen shows its label.
		TestSupport.waitFor("the play list", () -> new Commons().playList(app) == 3);
		StoryActivity story = openBook();
		ImageView label = (ImageView) story.findViewById(R.id.iv_icon_label_story);
		assertEquals(View.VISIBLE, label.getVisibility());
		label.performClick();
		assertFalse(MyService.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.play_stops, iconOf(label));
		label.performClick();
		assertTrue(MyService.mMediaPlayer.isPlaying());

		// A down at x 300, five moves of 20 px left and an up at x 200 make a 100 px horizontal
		// drag; the test expects it to reopen the player rather than toggle.
		label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
		for (int i = 1; i <= 5; i++) {
			label.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 300 - 20 * i, 10, 0));
		}
		label.dispatchTouchEvent(MotionEvent.obtain(0, 6, MotionEvent.ACTION_UP, 200, 10, 0));
		Intent reopen = shadowOf(story).getNextStartedActivity();
		assertTrue(reopen.getBooleanExtra("media_is_play", false));
		PlayOnLineMP3Activity player = Robolectric.buildActivity(PlayOnLineMP3Activity.class, reopen).setup().get();
		assertEquals("《格林童话》白雪公主", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
		// Downloading must also work from a player reopened by the label.
		player.findViewById(R.id.btn_download).performClick();
		TestSupport.waitFor("the download", () -> stored("5002").getDownloadPath() != null);
	}

	// floating player button and notification while MyService plays
	@Test
	public void floatButtonAndNotificationFollowPlaying() {
		playRow(openBook(), 1);
		MyFloatView button = MyFloatView.getInstance(app);
		// While playing, the floating button has a parent and exactly one notification names the
		// story.
		assertNotNull(button.getParent());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("歌曲名：白雪公主", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		button.performClick();
		Intent reopen = shadowOf(app).getNextStartedActivity();
		PlayOnLineMP3Activity player = Robolectric.buildActivity(PlayOnLineMP3Activity.class, reopen).setup().get();
		assertEquals("《格林童话》白雪公主", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());

		// Destroying the service must detach the button and clear the notification; the field is
		// nulled so tearDown skips a second destroy.
		service.destroy();
		service = null;
		idle();
		assertNull(button.getParent());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	// a call pauses, its end resumes; a story paused before the call stays paused
	@Test
	public void phoneCallPausesAndResumes() {
		PlayOnLineMP3Activity player = playRow(openBook(), 0);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing call pauses playback and the return to idle resumes it.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertFalse(MyService.mMediaPlayer.isPlaying());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(MyService.mMediaPlayer.isPlaying());

		// A story paused before the call must stay paused when the call ends.
		player.findViewById(R.id.btn_play).performClick();
		runService();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertFalse(MyService.mMediaPlayer.isPlaying());
	}

	// last-played times, also for the story played next; the play list kept
	@Test
	public void historyAndPlayListKept() {
		playRow(openBook(), 1);
		// Only the played story gets a last-played stamp; 5001 stays 0.
		TestSupport.waitFor("the history stamp", () -> stored("5002").getLastTimePlay() > 0);
		assertEquals(0, stored("5001").getLastTimePlay());
		// Completion moves on to 5003, which must be stamped too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
		assertPlays(5003);
		TestSupport.waitFor("the next story's stamp", () -> stored("5003").getLastTimePlay() > 0);

		TestSupport.waitFor("the play list", () -> new Commons().playList(app) == 3);
		List<com.renlavex.fm.bbs.hunluan.Story> kept = new PlayStoryDaoImpl(new StoryDBHelp(app)).find();
		// The kept play list follows list order, so index 1 is the second story.
		assertEquals("白雪公主", kept.get(1).getTitle());
		assertEquals("5002", kept.get(1).getStoryid());
		assertEquals(MP3 + "5002.mp3", kept.get(1).getMp3_url());
	}

	/** The service's progress threads that are alive now. */
	static List<Thread> progressThreads() {
		List<Thread> found = new ArrayList<Thread>();
		// Scans a snapshot of every live thread's stack. A thread counts when a frame is run in
		// exactly MyService, so run methods of its nested classes are not matched, and a thread
		// with two such frames is added twice.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(MyService.class.getName()) && frame.getMethodName().equals("run")) {
					found.add(thread.getKey());
				}
			}
		}
		return found;
	}

	// one progress thread for the playing story; a closed screen leaves calls alone; a sleep timer
	// ends with the service
	@Test
	public void closedPlayerAndServiceLeaveNothingRunning() throws Exception {
		// Threads from earlier tests may still be alive, so only threads new since this snapshot
		// are counted.
		final List<Thread> before = progressThreads();
		PlayOnLineMP3Activity player = playRow(openBook(), 0);
		player.findViewById(R.id.btn_down).performClick();
		runService();
		player.findViewById(R.id.btn_up).performClick();
		runService();
		// After next and previous, exactly one new progress thread must remain, so changing
		// stories leaves no old thread running.
		TestSupport.waitFor("one progress thread", () -> {
			List<Thread> now = progressThreads();
			now.removeAll(before);
			return now.size() == 1;
		});

		screen.pause().stop().destroy();
		// With the player screen destroyed, a ringing call must leave playback running.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertTrue(MyService.mMediaPlayer.isPlaying());

		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions thrown on threads without their own handler; the previous handler is
		// restored in finally so later tests are unaffected.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			// A 100 ms timer is set, then the service is destroyed; the 500 ms sleep lets the
			// timer come due after the service is gone, and no uncaught exception may follow.
			service.get().setTimer(100);
			service.destroy();
			service = null;
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(crash[0]);
	}
}
