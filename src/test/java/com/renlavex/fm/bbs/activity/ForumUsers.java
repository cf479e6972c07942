/*
 * Helpers shared by the forum activity tests. login drives the real LoginActivity with one of the
 * two seeded accounts and waits until that screen finishes. newTopic posts through the model
 * layer, then finds the new topic among the user's own threads and returns its tid, so a login
 * must come first for the post to carry a session.
 */
package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.EditText;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.model.MyThread;
import com.renlavex.fm.bbs.model.Theme;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.my.activity.LoginActivity;
import com.renlavex.fm.my.model.biz.UserBiz;

/** The seeded forum users, logged in through the app's login screen, and a fresh topic of one's own. */
class ForumUsers {

	/**
	 * Accounts the stub server is seeded with; the tests rely on them existing with these
	 * passwords.
	 */
	static final String GUOGUO = "guoguo@mail.example", GUOGUO_PWD = "123456";
	static final String XIAOMING = "xiaoming@mail.example", XIAOMING_PWD = "654321";

	static void login(String email, String password) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is the signal that the asynchronous login completed; isLogin
		// then confirms that a session was stored.
		TestSupport.waitFor("login of " + email, () -> login.isFinishing());
		assertTrue(UserBiz.isLogin(login));
	}

	/** Posts a topic in 时尚健康 (fid 8, no seeded topics) as the logged-in user (uid) and returns its tid. */
	static String newTopic(String uid, String subject, java.io.File picture) {
		Context ctx = RuntimeEnvironment.getApplication();
		// A null return from getThreadPost means success; any other value is the server's error
		// text and fails the assertion.
		assertTrue(MyThread.getThreadPost(ctx, picture, "8", subject, "测试内容", "", 1, 1, 0, 0, 0, 0) == null);
		List<Theme> mine = Threads.getUserThreads(ctx, uid, 0, 20, 1);
		// Matching by subject needs a unique subject, which is why the caller in
		// SearchDetailShareTest appends System.nanoTime.
		for (Theme t : mine) {
			if (subject.equals(t.getSubject())) {
				return t.getTid();
			}
		}
		throw new AssertionError("topic not listed: " + subject);
	}
}
