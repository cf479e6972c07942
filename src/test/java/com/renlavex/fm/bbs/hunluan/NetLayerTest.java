/*
 * Exercises the client network layer against the stub server without screens, calling the same
 * model and biz methods the activities use. It checks both parsed results and side effects in
 * shared preferences. Most tests start with registerAndLogin, which creates a unique account and
 * logs in so that the session cookie is kept for the calls that follow. The rest cover the
 * catalogue cache, forum posts and replies, refusals when logged out, the older web service
 * wrapper with profile upload, parsers on empty input, age calculation and the local image loader.
 */
package com.renlavex.fm.bbs.hunluan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.model.Comment;
import com.renlavex.fm.bbs.model.MyCookie;
import com.renlavex.fm.bbs.model.MyThread;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.BabyBiz;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.biz.BookBiz;
import com.renlavex.fm.news.model.biz.StoryBiz;

/** The client network layer against the running stub server, through the app's own callers. */
@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {

	/**
	 * Robolectric's application context, used by every model call and preference read in a test.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** Registers a fresh user as RegisterActivity does and logs in; returns {uid, email, nickname}. */
	private String[] registerAndLogin() {
		// Base-36 nanoTime gives each run its own e-mail, nickname and password, so registration
		// never collides with an earlier account.
		String n = Long.toString(System.nanoTime(), 36);
		String email = "net" + n + "@mail.example", nick = "网" + n;
		String uid = UserBiz.getUserRegister(ctx, nick, "pw" + n, email, "babyproject_android");
		// getUserRegister returns the new uid as digits on success and the server's text
		// otherwise, so the regex tells the two apart.
		assertTrue("uid, not an error: " + uid, uid.matches("\\d+"));
		Object[] login = UserBiz.loginInfo(ctx, email, "pw" + n);
		// The first slot of loginInfo's result is the error text; null means the login succeeded.
		assertNull((String) login[0]);
		return new String[] { uid, email, nick };
	}

	@Test
	public void registerLoginKeepsCookieAndReadsUserInfo() {
		String[] u = registerAndLogin();
		MyCookie cookie = new MyCookie(ctx);
		// The login stored the cookie in preferences; a new MyCookie reads it back with its domain
		// and an expiry still in the future.
		assertNotNull(cookie.getCookieValue());
		assertEquals("api.service.example", cookie.getCookieDoMain());
		assertTrue(cookie.getCookieDate() > System.currentTimeMillis());

		User info = UserBiz.getUserInfo(ctx, u[0]).get(0);
		assertEquals(u[1], info.getEmail());
		assertEquals(u[2], info.getUsername());
		// session-only calls work because the kept cookie is sent
		assertTrue(BabyBiz.getBabysInfo(ctx).isEmpty());
		assertNull(UserBiz.updataUserInfo(ctx, u[0], u[2] + "改", "2", "", "110101"));
		info = UserBiz.getUserInfo(ctx, u[0]).get(0);
		assertEquals(u[2] + "改", info.getUsername());
		assertEquals("110101", info.getHome());
	}

	@Test
	public void failedLoginGivesServerTextAndKeepsNoCookie() {
		String[] u = registerAndLogin();
		// Clearing the MyCookie preferences drops the session from registerAndLogin, so the check
		// below sees only what the failed login leaves.
		ctx.getSharedPreferences("MyCookie", 0).edit().clear().commit();
		Object[] wrong = UserBiz.loginInfo(ctx, u[1], "not-the-password");
		// A wrong password gives the server's message in slot 0 and nothing in slot 1.
		assertEquals("用户名或密码错误", wrong[0]);
		assertNull(wrong[1]);
		assertNull(new MyCookie(ctx).getCookieValue());
		assertEquals("用户不存在", UserBiz.loginInfo(ctx, "nobody" + System.nanoTime() + "@mail.example", "x")[0]);
		// a second registration of the same e-mail is refused with the server's text
		assertEquals("该邮箱已被注册", UserBiz.getUserRegister(ctx, "x", "y", u[1], "babyproject_android"));
	}

	@Test
	public void catalogueListsAreParsedAndTheirJsonCached() {
		// Each list call both parses the server's JSON and stores it in BABYFM_DATA; the asserts
		// below parse that stored JSON back.
		List<Book> shelf = new BookBiz().getBookList(ctx);
		List<Book> recommend = new BookBiz().getRecommendList(ctx);
		assertTrue(shelf.size() >= 2);
		assertFalse(recommend.get(0).getBookList().isEmpty());

		SharedPreferences prefs = ctx.getSharedPreferences("BABYFM_DATA", 0);
		// getBookListByDTOList rebuilds the lists from the cached JSON, so the sizes and the first
		// title must match the live results.
		List<Book> cachedShelf = BookBiz.getBookListByDTOList(prefs.getString("BABYFM_BOOKSHEIF_DATA", null));
		List<Book> cachedRecommend = BookBiz.getBookListByDTOList(prefs.getString("BABYFM_RECOMMEND_DATA", null));
		assertEquals(shelf.size(), cachedShelf.size());
		assertEquals(shelf.get(0).getBookList().get(0).getTitle(), cachedShelf.get(0).getBookList().get(0).getTitle());
		assertEquals(recommend.get(0).getBookList().size(), cachedRecommend.get(0).getBookList().size());

		Book book = shelf.get(0).getBookList().get(0);
		List<Story> stories = new StoryBiz().getStory(book.getBookId());
		assertTrue(stories.size() >= 2);
		for (Story s : stories) {
			// StoryActivity finds stored rows by the book title it was opened with
			assertEquals(book.getTitle(), s.getBookname());
			assertTrue(s.getMediaPath(), s.getMediaPath().startsWith("http://") && s.getMediaPath().endsWith(".mp3"));
			assertNotNull(s.getPicPath());
			assertNotNull(s.getTime());
		}
		// An unknown book id gives an empty list, not null.
		assertTrue(new StoryBiz().getStory(999999).isEmpty());
	}

	@Test
	public void forumPostListCommentAndReadBack() {
		String[] u = registerAndLogin();
		String subject = "主题" + System.nanoTime();
		// BBSPostTopicActivity's call
		assertNull(MyThread.getThreadPost(ctx, null, "5", subject, "内容", "", 1, 1, 0, 0, 0, 0));

		// BBSTopicListActivity's first page
		String tid = null;
		// Scans forum 5's list for the unique subject and checks that the author is this account's
		// nickname.
		for (Threads t : Threads.getForumOrdinaryList(ctx, "5", "0", 20, 1, "0")) {
			if (subject.equals(t.getSubject())) {
				tid = t.getTid();
				assertEquals(u[2], t.getAuthor());
			}
		}
		assertNotNull("new topic listed", tid);

		// BBSPostCommentActivity encodes the text itself before getThreadReply
		String text = "好故事 a+b&c=1";
		// The caller URL-encodes the text itself, and it must come back decoded with +, & and =
		// intact.
		assertNull(MyThread.getThreadReply(ctx, null, 0, 0, tid, subject, new CommonUtil().urlEncod(text), "0"));
		List<Comment> first = Comment.getcomments(ctx, tid, "0", 20, 0, 0);
		assertEquals(1, first.size());
		assertEquals(text, first.get(0).getContent());
		assertEquals("1", first.get(0).getCount());
		// The second reply passes the first reply's pid, so getReplyfor on it returns the first
		// text.
		assertNull(MyThread.getThreadReply(ctx, null, 0, 0, tid, subject, "second", first.get(0).getPid()));

		// SearchDetailActivity: both orders, detail, then the next page (int offset) ends the list
		List<Comment> newest = Comment.getcomments(ctx, tid, "0", 20, 0, 1);
		assertEquals("second", newest.get(0).getContent());
		assertEquals(text, newest.get(0).getReplyfor());
		assertEquals(text, Comment.getcomments(ctx, tid, "0", 20, 0, 0).get(0).getContent());
		MyThread detail = (MyThread) ((List<?>) MyThread.getThreadContent(ctx, tid)[0]).get(0);
		assertEquals(subject, detail.getSubject());
		// Replies counts both comments and is returned as a string.
		assertEquals("2", detail.getReplies());
		// a user who has set no region: a home that names no area, so no place is shown
		assertEquals("0", detail.getHome());
		assertEquals("0", newest.get(0).getHome());
		// AreasDaoImpl finds no area for id 0, which is why no place is shown.
		assertNull(new AreasDaoImpl(ctx).get(Integer.valueOf(detail.getHome())));
		// For this int-offset overload the end of the list is signalled by null rather than an
		// empty list.
		assertNull(Comment.getcomments(ctx, tid, 2, 20, 0, 0));
	}

	@Test
	public void forumWritesWithoutLoginGiveServerText() {
		// Robolectric gives each test fresh preferences, so no session exists here and the writes
		// return the server's text instead of null.
		assertEquals("请先登录", MyThread.getThreadPost(ctx, null, "5", "t", "c", "", 1, 1, 0, 0, 0, 0));
		assertEquals("请先登录", MyThread.getThreadReply(ctx, null, 0, 0, "1000002", "t", "c", "0"));
	}

	@Test
	public void legacyResetPasswordAndProfileUpload() throws Exception {
		// CommonDialog.getReset: null means the mail went out, else the reason is shown
		assertNull(BBPWebServiceWrapper.doLastPwd("guoguo@mail.example"));
		// An unregistered address gets the server's reason back as the return value.
		assertEquals("该邮箱未注册", BBPWebServiceWrapper.doLastPwd("nobody" + System.nanoTime() + "@mail.example"));

		// CommonDialog.userNeedUpdate: the profile saved before login, avatar as a multipart file
		String[] u = registerAndLogin();
		File avatar = File.createTempFile("avatar", ".jpg");
		Files.write(avatar.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		// true means the profile was saved with the avatar sent as a multipart file; the icon URL
		// then points under /upload/avatar/.
		assertTrue(BBPWebServiceWrapper.userInfo(u[1], "", "", u[2] + "L", "2", "139", "", "", avatar));
		User info = UserBiz.getUserInfo(ctx, u[0]).get(0);
		assertEquals(u[2] + "L", info.getUsername());
		assertTrue(info.getIcon(), info.getIcon().contains("/upload/avatar/"));
		// A call with an empty username gives false.
		assertFalse(BBPWebServiceWrapper.userInfo(u[1], "", "", "", "2", "", "", "", null));
		// the region goes up with the profile
		assertTrue(BBPWebServiceWrapper.userInfo(u[1], "", "", u[2] + "L", "2", "139", "110100", "110000", null));
		info = UserBiz.getUserInfo(ctx, u[0]).get(0);
		assertEquals("110100", info.getCity_id());
		assertEquals("110000", info.getProvince_id());

		// a fresh CommonDialog uploads the profile saved before with the stored login
		SharedPreferences user = ctx.getSharedPreferences("USER", 0);
		// With STR_NEEDUPDATE at 1, userNeedUpdate uploads the stored profile for EMAIL and then
		// sets the flag to 0.
		user.edit().putString("EMAIL", u[1]).putString("STR_NEEDUPDATE", "1").putString("STRING_USERNAME", u[2] + "M").commit();
		// The asserts right after this call expect both the upload and the flag reset to be
		// finished when it returns.
		new CommonDialog().userNeedUpdate(ctx, new Handler(Looper.getMainLooper()));
		assertEquals("0", user.getString("STR_NEEDUPDATE", null));
		assertEquals(u[2] + "M", UserBiz.getUserInfo(ctx, u[0]).get(0).getUsername());

		// a legacy topic with a picture carries it as its attachment
		String title = "图帖" + System.nanoTime();
		// The legacy call returns null on success; the avatar file is reused as the topic's
		// attachment.
		assertNull(BBPWebServiceWrapper.createTopicsByUser(u[1], "", "", title, "内容", "5", avatar));
		Threads topic = null;
		for (Threads t : Threads.getForumOrdinaryList(ctx, "5", "0", 20, 1, "0")) {
			// The last match wins; if nothing matched, topic stays null and the next line throws.
			topic = title.equals(t.getSubject()) ? t : topic;
		}
		// Ifupload reads 1 for a topic that carries an attachment.
		assertEquals("1", topic.getIfupload());
	}

	@Test
	public void parsersAndAgeOnPlainInput() {
		String favourites = "{\"errCode\":\"0\",\"info\":{\"favors\":{\"threads\":[{\"tid\":\"7\",\"subject\":\"收藏\"}]}}}";
		// parseCollection follows info, favors and threads down to Threads objects.
		List<?> favs = new ParseJson().parseCollection(favourites);
		assertEquals("收藏", ((Threads) favs.get(0)).getSubject());
		// no response after a failed request
		assertNull(new ParseJson().parseUserRegister(null));
		assertNull(ParseJson.parseThird_partyRegister(null));
		assertNull(ParseJson.parseDelThread(null));
		assertNull(ParseJson.parseDelThreadValue(null)[0]);
		// a reply without the info object
		assertNull(ShareAction.getQqAppInfo(ctx, new GetSpliceUrl().getURL("message", "getUnreadCount", "")));
		// born on the 31st, early March: February has no 31st
		Object[] age = AgeUtil.getAge("2019-01-31", "2019-03-01");
		// Slot 0 is the formatted months-and-days text and slot 1 an int; both are pinned for this
		// month-end case.
		assertEquals("1月1天", age[0]);
		assertEquals(32, age[1]);
	}

	@Test
	public void imageLoaderShowsShortPicturesOnTheLatestView() throws Exception {
		// loadDrawableFromLocal returns null when the picture is not ready and decodes it in the
		// background, setting it on the view later.
		AsyncLoacalImageLoader loader = new AsyncLoacalImageLoader();
		File dir = Files.createTempDirectory("pics").toFile();
		File pic = new File(dir, "320x240.png");
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", pic);
		final ImageView shown = new ImageView(ctx);
		assertNull(loader.loadDrawableFromLocal(shown, pic.getPath()));
		// Polling is needed because the drawable is set asynchronously.
		TestSupport.waitFor("320x240 picture shown", () -> shown.getDrawable() != null);

		// a large picture asked for again by another view while it loads
		File other = new File(dir, "1600x1200.png");
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", other);
		ImageView first = new ImageView(ctx);
		final ImageView current = new ImageView(ctx);
		loader.loadDrawableFromLocal(first, other.getPath());
		// A second view asks for the same large file while it is still loading; the call still
		// returns null, and the decoded picture must end up on this latest view.
		assertNull(loader.loadDrawableFromLocal(current, other.getPath()));
		TestSupport.waitFor("picture on the current view", () -> current.getDrawable() != null);
	}
}
