/*
 * Tests favourite lists end to end. Stories are added from StoryActivity's row buttons and its
 * whole-book button. MyActivity then shows each list with a count, and FavoriteDetailActivity
 * plays, edits and deletes a list. Steps pass state to each other only through the stored data, so
 * each expected count comes from what earlier steps of the same test saved. Robolectric gives each
 * test its own application.
 */
package com.renlavex.fm.my.activity;

import static com.renlavex.fm.my.activity.MineSupport.follow;
import static com.renlavex.fm.my.activity.MineSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.media.activity.PlayOnLineMP3Activity;
import com.renlavex.fm.my.activity.biz.FavoriteBiz;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.activity.NewsActivity;
import com.renlavex.fm.news.activity.StoryActivity;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.biz.StoryBiz;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

/** The favourite lists. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * JUnit makes a new instance for every test, so this field always holds the current test's
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idling after the click makes toasts and dialogs raised by it visible to the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the count a favourite-list row of the 我的 tab fills in. */
	private static void waitForCount(ListView lists, int position, String title, String count) {
		// The row is inflated fresh and its count arrives later, so the helper waits for the
		// expected text instead of reading it once.
		View row = lists.getAdapter().getView(position, null, lists);
		assertEquals(title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		final TextView num = (TextView) row.findViewById(R.id.tv_num);
		TestSupport.waitFor(title + " count", () -> count.equals(num.getText().toString()));
	}

	@Test
	public void storiesAndWholeBookGoIntoListsOnce() {
		Robolectric.buildActivity(NewsActivity.class).create(); // the home tab keeps the default list 我喜欢
		Intent book = new Intent(app, StoryActivity.class).putExtra("bookId", 101).putExtra("titile", "格林童话");
		StoryActivity stories = Robolectric.buildActivity(StoryActivity.class, book).setup().get();
		final ListView lv = (ListView) stories.findViewById(R.id.listview);
		TestSupport.waitFor("the stories", () -> lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(0, null, lv);

		row.findViewById(R.id.iv_story_add).performClick();
		// The first save succeeds. A second tap on the same story into the same list must report a
		// duplicate and leave its dialog open, which is then cancelled.
		click(ShadowDialog.getLatestDialog(), R.id.tv_save_list); // 我喜欢 is preselected
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.iv_story_add).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		click(again, R.id.tv_save_list);
		assertEquals("您添加的故事在列表中已存在", ShadowToast.getTextOfLatestToast());
		click(again, R.id.tv_cancel_list);

		// Story 0 is already in 我喜欢, so only two stories are added and the list reaches the 3
		// checked below.
		stories.findViewById(R.id.rl_create_list).performClick(); // the whole book: only its two other stories are new
		click(ShadowDialog.getLatestDialog(), R.id.tv_save_list);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		stories.findViewById(R.id.rl_create_list).performClick(); // the whole book into a new list, from the 新建列表 row
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list);
		// Row 0 of the choices is the 新建列表 row. Clicking it through the ListView opens a create
		// dialog prefilled with the book's title.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		Dialog create = ShadowDialog.getLatestDialog();
		assertEquals("格林童话", ((EditText) create.findViewById(R.id.et_name)).getText().toString());
		click(create, R.id.tv_save);
		assertEquals("成功添加到 格林童话 收藏列表", ShadowToast.getTextOfLatestToast());

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		ListView lists = (ListView) my.findViewById(R.id.listview);
		// Two lists, 我喜欢 and 格林童话, each expected to count 3.
		assertEquals(2, lists.getAdapter().getCount());
		waitForCount(lists, 0, "我喜欢", "3");
		waitForCount(lists, 1, "格林童话", "3");
		// Row 0's view is reused for row 1, and it must not keep 我喜欢's icon.
		View reused = lists.getAdapter().getView(1, lists.getAdapter().getView(0, null, lists), lists);
		assertNull(((ImageView) reused.findViewById(R.id.imageview)).getDrawable()); // 我喜欢's icon is its own
	}

	@Test
	public void pickListDialogNamesEachListAndAddsToTheTappedOne() {
		// Two lists are created directly, so the dialog below lists them in creation order.
		new FavoriteBiz().saveFavorite(app, "睡前", null);
		new FavoriteBiz().saveFavorite(app, "路上", null);
		List<Story> stories = MineSupport.storeBook(app, 101);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		new StoryBiz().showFavoriteDialog(my, stories.subList(0, 1));
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		assertEquals("睡前", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("路上", ((TextView) row).getText().toString());
		row.performClick();
		// The tapped list stores story ids as a comma-terminated string, so one story with id 7
		// gives "7,".
		assertEquals(stories.get(0).getId() + ",", new FavoriteDaoImpl(app).getListByFavoriteTitle("路上").get(0).getStoryIds());
	}

	@Test
	public void listPlaysFromRowRemovesSelectedStoriesAndIsDeleted() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			// The same name is saved twice. The second save must be refused, and the list shows as
			// 睡前, so the trailing space is not part of the stored name.
			my.findViewById(R.id.rl_add_new).performClick();
			Dialog create = ShadowDialog.getLatestDialog();
			((EditText) create.findViewById(R.id.et_name)).setText("睡前 ");
			click(create, R.id.tv_save);
		}
		assertEquals("添加失败，已有相同名字列表存在了，请使用其他名字后再试", ShadowToast.getTextOfLatestToast());
		ListView lists = (ListView) my.findViewById(R.id.listview);
		assertEquals(1, lists.getAdapter().getCount());
		waitForCount(lists, 0, "睡前", "0");

		// thirteen stored stories; the list holds story 13 and story 3, as the add dialog stores them
		StoryDaoImpl storyDao = new StoryDaoImpl(app);
		for (int i = 1; i <= 13; i++) {
			Story story = new Story();
			story.setName("故事" + i);
			story.setBookname("测试书");
			story.setMediaPath("http://api.example/media/" + i + ".mp3");
			storyDao.insert(story);
		}
		FavoriteDaoImpl favoriteDao = new FavoriteDaoImpl(app);
		int id = favoriteDao.getListByFavoriteTitle("睡前").get(0).getId();
		// The id 3 also appears as digits inside 13. The detail list must still show exactly two
		// rows in stored order, and after 3 is removed only 13 may remain.
		favoriteDao.setStoryId(id, Arrays.asList(storyDao.get(13), storyDao.get(3)));

		lists.getAdapter().getView(0, null, lists).performClick();
		FavoriteDetailActivity detail = follow(my, FavoriteDetailActivity.class);
		assertEquals("睡前", text(detail, R.id.top));
		ListView lv = (ListView) detail.findViewById(R.id.listview);
		lv.getAdapter().getView(1, null, lv).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(PlayOnLineMP3Activity.class.getName(), play.getComponent().getClassName());
		// Tapping row 1 passes its position and the titles of the whole list in list order.
		assertEquals(1, play.getIntExtra("mp3_pos", -1));
		assertArrayEquals(new String[] { "故事13", "故事3" }, play.getStringArrayExtra("title"));

		// The first edit click enters edit mode; the second removes the checked rows.
		detail.findViewById(R.id.btn_edit).performClick();
		((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.checkbox)).setChecked(true);
		detail.findViewById(R.id.btn_edit).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("故事13", ((Story) lv.getAdapter().getItem(0)).getName());

		// Deleting the list must finish the screen and remove the stored favourite.
		detail.findViewById(R.id.rl_delete).performClick();
		assertTrue(detail.isFinishing());
		assertNull(favoriteDao.get(id));
	}
}
