/*
 * Exercises the history and downloads screens reached from MyActivity, and DownloadAllTask,
 * against the test server started once per class. playedAndDownloaded seeds the story table so
 * MyActivity's counters and both list screens start with known rows. playedFrom and deleteFirstRow
 * drive the row click and the edit, check, edit delete sequence that both lists share. downloadAll
 * runs the task until its status is FINISHED, with a hook that runs while it may still be in
 * flight. recorded counts the rows of the LoadStory table.
 */
package com.renlavex.fm.my.activity;

import static com.renlavex.fm.my.activity.MineSupport.follow;
import static com.renlavex.fm.my.activity.MineSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.media.model.LoadStory;
import com.renlavex.fm.media.model.dao.LoadStoryAdapter;
import com.renlavex.fm.my.activity.biz.task.DownloadAllTask;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

/** The history and downloads lists of the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDownloadsTest {

	/**
	 * Every DAO in these tests is built from this context, so it reads the same database the
	 * activities write.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		// storeBook fetches its stories from the server and the downloads fetch media from it, so
		// it must be up before any test.
		TestSupport.startServer();
	}

	/** Book 101 stored; its first two stories played (first one earlier), its third downloaded, as the player and DownloadTask record them. */
	private List<Story> playedAndDownloaded() {
		// The returned stories carry the ids the tests look up again through the DAO.
		List<Story> stories = MineSupport.storeBook(app, 101);
		StoryDaoImpl dao = new StoryDaoImpl(app);
		stories.get(1).setLastTimePlay(System.currentTimeMillis());
		// Story 0 is set sixty seconds before story 1, which gives the two history rows a fixed
		// order; the tests then find story 0 at row 0.
		stories.get(0).setLastTimePlay(System.currentTimeMillis() - 60000);
		// Only story 2 gets a path, so the downloads count is "1" while the history count is "2".
		// The lists and the play Intent only carry this path along.
		stories.get(2).setDownloadPath("/sdcard/bodoo/babyfm/media1.mp3");
		for (Story story : stories) {
			// Every story is written back so that screens reading the table see these fields.
			dao.update(story);
		}
		return stories;
	}

	/**
	 * Builds a fresh row view, with no convertView, and clicks it. It then checks that the next
	 * started Intent opens the player at that same position, and returns the Intent for further
	 * checks.
	 */
	private static Intent playedFrom(ListView lv, Activity screen, int position) {
		lv.getAdapter().getView(position, null, lv).performClick();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayOnLineMP3Activity.class.getName(), play.getComponent().getClassName());
		assertEquals(position, play.getIntExtra("mp3_pos", -1));
		return play;
	}

	/**
	 * The first tap enters edit mode. The row 0 checkbox is ticked on a fresh view from the
	 * adapter. The second tap on the same button deletes the checked rows and shows the toast.
	 */
	private static void deleteFirstRow(Activity screen, ListView lv) {
		screen.findViewById(R.id.btn_edit).performClick();
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.checkbox)).setChecked(true);
		screen.findViewById(R.id.btn_edit).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyPlaysFromRowAddsAllToListAndDeletesSelected() {
		List<Story> stories = playedAndDownloaded();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("2", text(my, R.id.tv_history_size));
		HistoryListActivity history = follow(my, R.id.tv_history, HistoryListActivity.class);
		ListView lv = (ListView) history.findViewById(R.id.listview);
		assertEquals(2, lv.getAdapter().getCount());
		// Row 1 is clicked, but the title extra holds both rows in list order. The player
		// therefore gets the whole list plus a position.
		Intent play = playedFrom(lv, history, 1);
		assertArrayEquals(new String[] { stories.get(0).getName(), stories.get(1).getName() }, play.getStringArrayExtra("title"));

		history.findViewById(R.id.btn_edit).performClick();
		// The add-to-list bar only appears in edit mode.
		assertEquals(View.VISIBLE, history.findViewById(R.id.rl_addToList).getVisibility());
		history.findViewById(R.id.rl_addToList).performClick();
		// The latest dialog is the one the add-to-list bar opened. It is saved without typing a
		// title.
		Dialog create = ShadowDialog.getLatestDialog();
		create.findViewById(R.id.tv_save).performClick();
		assertEquals("成功添加到 格林童话 收藏列表", ShadowToast.getTextOfLatestToast());
		FavoriteDaoImpl favorites = new FavoriteDaoImpl(app);
		// Story ids are joined in row order, each followed by a comma. For example, ids 7 and 8
		// give "7,8,".
		assertEquals(stories.get(0).getId() + "," + stories.get(1).getId() + ",",
				favorites.getListByFavoriteTitle("格林童话").get(0).getStoryIds());
		history.findViewById(R.id.btn_edit).performClick(); // leaves edit mode, nothing checked

		deleteFirstRow(history, lv);
		// The deleted row was row 0, story 0, so story 1 is left alone.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(stories.get(1).getName(), ((Story) lv.getAdapter().getItem(0)).getName());
	}

	@Test
	public void downloadsPlayTheFileAndDeleteSelected() {
		List<Story> stories = playedAndDownloaded();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals("1", text(my, R.id.tv_download_size));
		DownloadListActivity downloads = follow(my, R.id.tv_download, DownloadListActivity.class);
		ListView lv = (ListView) downloads.findViewById(R.id.listview);
		assertEquals(1, lv.getAdapter().getCount());
		Intent play = playedFrom(lv, downloads, 0);
		// all_mp3 carries the stored local path, not a media URL.
		assertArrayEquals(new String[] { "/sdcard/bodoo/babyfm/media1.mp3" }, play.getStringArrayExtra("all_mp3"));
		assertEquals(stories.get(2).getName(), play.getStringArrayExtra("title")[0]);

		deleteFirstRow(downloads, lv);
		assertEquals(0, lv.getAdapter().getCount());
	}

	/** Runs DownloadAllTask over the stories, its progress dialog on a screen, until it ends; returns its icon. */
	private ImageView downloadAll(List<Story> stories, Runnable whileRunning) {
		// The activity only hosts the task's progress dialog and serves as its context.
		MyActivity screen = Robolectric.buildActivity(MyActivity.class).setup().get();
		ImageView icon = new ImageView(screen);
		// The icon is returned so the caller can inspect what the task left on it. The ListView is
		// only passed along.
		final DownloadAllTask task = new DownloadAllTask(screen, stories, icon, new ListView(screen), ImageLoader.getInstance());
		task.execute(stories);
		whileRunning.run();
		// Polls on the test thread; whileRunning has already run by then, so it can act while the
		// task is mid-way.
		TestSupport.waitFor("the downloads", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		return icon;
	}

	private int recorded() {
		LoadStoryAdapter records = new LoadStoryAdapter(app);
		records.open();
		LoadStory[] all = records.showAllData();
		records.close();
		// showAllData may give null, which counts as zero rows.
		return all == null ? 0 : all.length;
	}

	@Test
	public void downloadAllKeepsAFailedStoryUndownloaded() {
		List<Story> stories = MineSupport.storeBook(app, 101);
		// Swaps the trailing digits of the file name for 0, for example "media3.mp3" becomes
		// "media0.mp3", so that this one download fails.
		stories.get(1).setMediaPath(stories.get(1).getMediaPath().replaceAll("\\d+\\.mp3$", "0.mp3")); // no such file
		ImageView icon = downloadAll(stories, () -> { });
		StoryDaoImpl dao = new StoryDaoImpl(app);
		assertNotNull(dao.get(stories.get(2).getId()).getDownloadPath());
		assertNull(dao.get(stories.get(1).getId()).getDownloadPath());
		assertEquals(2, recorded());
		// A run with a failed story leaves no drawable on the icon.
		assertNull(icon.getDrawable());
	}

	@Test
	public void downloadAllStopsWhenItsDialogIsCancelled() {
		// atSecond tells the test thread that the task has reached story 1. backPressed holds the
		// task there until the dialog has been cancelled, so the cancel lands at a known step.
		final CountDownLatch atSecond = new CountDownLatch(1), backPressed = new CountDownLatch(1);
		List<Story> stories = new ArrayList<Story>(MineSupport.storeBook(app, 101)) {
			@Override
			public Story get(int i) { // the back key goes down as the second story starts
				// Only the first get(1) blocks. Once atSecond is at zero, later reads pass
				// straight through.
				if (i == 1 && atSecond.getCount() > 0) {
					atSecond.countDown();
					try {
						// The timeout makes a stuck hand-off end the wait instead of hanging the
						// run.
						backPressed.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				return super.get(i);
			}
		};
		downloadAll(stories, () -> {
			try {
				atSecond.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// Back on the progress dialog cancels the task. Idling the main looper runs the
			// cancel's posted work before the task thread is released.
			ShadowDialog.getLatestDialog().onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			backPressed.countDown();
		});
		// Story 2 comes after the cancel point, so it must never get a download path.
		assertNull(new StoryDaoImpl(app).get(stories.get(2).getId()).getDownloadPath());
		assertEquals(2, recorded());
	}
}
