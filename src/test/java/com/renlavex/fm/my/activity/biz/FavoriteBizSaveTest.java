/*
 * Exercises favourite lists against the Robolectric databases. storedStories writes stories
 * through StoryDaoImpl and returns them with their ids. FavoriteBiz.saveFavorite and
 * FavoriteDaoImpl.setStoryId store those ids in a favourite as a comma-terminated string. The
 * second test reads that string back through getListByIds, in the order it was written.
 */
package com.renlavex.fm.my.activity.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;

import com.renlavex.fm.my.model.Favorite;
import com.renlavex.fm.my.model.dao.FavoriteDaoImpl;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

/** Favourite lists in user.db: creating them by name and adding stories of news.db to them. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteBizSaveTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private List<Story> storedStories(String... names) {
		List<Story> list = new ArrayList<Story>();
		for (String name : names) {
			Story s = new Story();
			s.setName(name);
			s.setBookname("睡前故事");
			list.add(s);
		}
		// The list returned by insertAll is expected to carry the ids assigned on insert, and
		// those ids are what favourites store.
		return new StoryDaoImpl(context).insertAll(list);
	}

	@Test
	public void saveFavoriteCreatesOneListPerNameWithTheGivenStories() {
		List<Story> stories = storedStories("小兔子乖乖", "三只小猪");
		FavoriteBiz biz = new FavoriteBiz();
		assertTrue(biz.saveFavorite(context, "睡前听", stories));
		assertEquals("成功添加到 睡前听 收藏列表", ShadowToast.getTextOfLatestToast());

		FavoriteDaoImpl dao = new FavoriteDaoImpl(context);
		List<Favorite> found = dao.getListByFavoriteTitle("睡前听");
		assertEquals(1, found.size());
		// Two stories with ids 1 and 2 would give "1,2,": each id is followed by a comma,
		// including the last one.
		assertEquals(stories.get(0).getId() + "," + stories.get(1).getId() + ",", found.get(0).getStoryIds());

		// The same name again is refused and leaves the list as it was.
		assertFalse(biz.saveFavorite(context, "睡前听", storedStories("丑小鸭")));
		// Only one favourite exists at this point, so a size of 1 shows the refused duplicate
		// added no row.
		assertEquals(1, dao.find().size());
		assertEquals(found.get(0).getStoryIds(), dao.get(found.get(0).getId()).getStoryIds());

		// No stories: an empty list is created.
		assertTrue(biz.saveFavorite(context, "我喜欢", null));
		assertEquals("成功新建 我喜欢 收藏列表", ShadowToast.getTextOfLatestToast());
		Favorite empty = dao.getListByFavoriteTitle("我喜欢").get(0);
		// A null story list leaves storyIds null, while an empty list stores "", so readers must
		// handle both cases.
		assertNull(empty.getStoryIds());
		assertTrue(biz.saveFavorite(context, "空的", new ArrayList<Story>()));
		assertEquals("", dao.getListByFavoriteTitle("空的").get(0).getStoryIds());
		// Names match exactly.
		assertTrue(dao.getListByFavoriteTitle("我喜").isEmpty());
	}

	@Test
	public void setStoryIdAppendsAndTheListReadsBackItsStories() {
		List<Story> stories = storedStories("小兔子乖乖", "三只小猪", "龟兔赛跑");
		FavoriteDaoImpl dao = new FavoriteDaoImpl(context);
		Favorite favorite = new Favorite();
		favorite.setName("我喜欢");
		int id = (int) dao.insert(favorite);

		// Ids are appended in call order, not id order: the third story and then the first gives,
		// for example, "3,1,".
		dao.setStoryId(id, stories.subList(2, 3));
		dao.setStoryId(id, stories.subList(0, 1));
		String ids = dao.get(id).getStoryIds();
		assertEquals(stories.get(2).getId() + "," + stories.get(0).getId() + ",", ids);

		// As FavoriteDetailActivity reads it.
		List<Story> back = new StoryDaoImpl(context).getListByIds(ids.split(","));
		assertEquals(Arrays.asList("龟兔赛跑", "小兔子乖乖"),
				Arrays.asList(back.get(0).getName(), back.get(1).getName()));
	}
}
