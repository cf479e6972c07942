/*
 * Helpers for the 我的 tab tests that run the same calls as the screens, without their UI: logging
 * in, registering, storing a book's stories, and following a tap to the screen it starts. They
 * assert as they go, so a failing step stops the calling test at its cause.
 */
package com.renlavex.fm.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renlavex.fm.bbs.hunluan.CommonDialog;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.BabyBiz;
import com.renlavex.fm.my.model.biz.UserBiz;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.biz.StoryBiz;
import com.renlavex.fm.news.model.dao.StoryDaoImpl;

/** Shared by the 我的 tab tests: logging in as LoginActivity does, storing a book as StoryActivity does, following a tap. */
class MineSupport {

	@SuppressWarnings("unchecked")
	static void login(Context context, String email, String password) {
		// Slot 0 holds the error message, null on success, and slot 1 holds the user list.
		Object[] obj = UserBiz.loginInfo(context, email, password);
		assertNull("login error", obj[0]);
		List<User> users = (List<User>) obj[1];
		List<Baby> babies = BabyBiz.getBabysInfo(context);
		CommonDialog commonDialog = new CommonDialog();
		// getLoginInfo runs before setLoginInfo, and only setLoginInfo is given the password.
		commonDialog.getLoginInfo(users, babies, context);
		commonDialog.setLoginInfo(users, babies, password, context);
	}

	/** Registers a new account as RegisterActivity does; returns its uid. */
	static String register(Context context, String nick, String email, String password) {
		String uid = UserBiz.getUserRegister(context, nick, password, email, "babyproject_android");
		// Comparing with the integer parsed back from uid asserts it is a plain number. Any other
		// reply makes parseInt throw.
		assertEquals(uid, String.valueOf(Integer.parseInt(uid)));
		return uid;
	}

	static List<Story> storeBook(Context context, int bookId) {
		// The stories are fetched from the server for this book id, and the inserted list is
		// returned.
		return new StoryDaoImpl(context).insertAll(new StoryBiz().getStory(bookId));
	}

	/** Clicks the view, checks the screen it starts and builds that screen with the started Intent. */
	static <T extends Activity> T follow(Activity from, int viewId, Class<T> next) {
		from.findViewById(viewId).performClick();
		// The overload below takes the Intent the click just started.
		return follow(from, next);
	}

	static <T extends Activity> T follow(Activity from, Class<T> next) {
		// This is the most recent Intent the screen started; a test that taps twice without
		// reading it in between gets the later one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
