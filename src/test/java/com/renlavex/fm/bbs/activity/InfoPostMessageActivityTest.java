/*
 * Covers private messages sent from the forum detail screen. Tapping an avatar starts
 * InfoPostMessageActivity with the author's nickname. compose builds that activity from the
 * recorded intent and fills in the text, and waitToast polls until the server's answer appears as
 * a toast. One test sends while logged out, is sent to login, succeeds on the second try, and then
 * reads the recipient's inbox. The other sends from a comment's avatar and checks that a refusal
 * keeps the screen open with its text.
 */
package com.renlavex.fm.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.model.Comment;
import com.renlavex.fm.bbs.model.Message;
import com.renlavex.fm.my.activity.LoginActivity;

/** A private message from a topic's or a comment's avatar, the server's answer, the recipient's list. */
@RunWith(RobolectricTestRunner.class)
public class InfoPostMessageActivityTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	static InfoPostMessageActivity compose(Intent started, String text) {
		// Ensures the avatar click really targeted the message screen before that screen is built
		// from the intent.
		assertEquals(InfoPostMessageActivity.class.getName(), started.getComponent().getClassName());
		InfoPostMessageActivity pm = Robolectric.buildActivity(InfoPostMessageActivity.class, started).setup().get();
		((EditText) pm.findViewById(R.id.et_content)).setText(text);
		return pm;
	}

	static void waitToast(final String text) {
		// Only the most recent toast is read, so the wait ends as soon as the expected text is the
		// newest one shown.
		TestSupport.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void topicAvatarSendsAfterLoginIntoRecipientsList() {
		// topic 1000002 is by 小明爸 (xiaoming)
		SearchDetailActivity detail = BBSPostCommentActivityTest.openDetail("1000002");
		detail.findViewById(R.id.iv_avatar).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals("小明爸", started.getStringExtra("nickname"));
		// The nanoTime suffix makes the text unique, so the inbox check finds this message and not
		// one from another run.
		String text = "入园要带被子吗" + System.nanoTime();
		InfoPostMessageActivity pm = compose(started, text);

		// The first send happens without a login, so the activity starts LoginActivity instead of
		// sending.
		pm.findViewById(R.id.iv_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(pm).getNextStartedActivity().getComponent().getClassName());
		// The login happens in a separate LoginActivity and leaves pm alive, so the second confirm
		// sends with the new session.
		ForumUsers.login(ForumUsers.GUOGUO, ForumUsers.GUOGUO_PWD);
		pm.findViewById(R.id.iv_confirm).performClick();
		waitToast("发送成功");
		assertTrue(pm.isFinishing());

		// The test switches to the recipient's account so that Message.getMsg reads their inbox.
		ForumUsers.login(ForumUsers.XIAOMING, ForumUsers.XIAOMING_PWD);
		List<Message> inbox = Message.getMsg(pm, 1);
		boolean found = false;
		for (Message m : inbox) {
			// The |= keeps found true once any message matches both the text and the sender's
			// nickname.
			found |= text.equals(m.getContent()) && "果果妈".equals(m.getSender());
		}
		assertTrue(found);
	}

	@Test
	public void commentAvatarAndServerRefusal() {
		ForumUsers.login(ForumUsers.XIAOMING, ForumUsers.XIAOMING_PWD);
		SearchDetailActivity detail = BBSPostCommentActivityTest.openDetail("1000002");
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// The scan starts past position 0, which the header-wrapping adapter of this list uses for
		// the header.
		int p = 1;
		while (!"555".equals(((Comment) list.getAdapter().getItem(p)).getPid())) {
			p++;
		}
		// A fresh row view is built for the found position, so its avatar listener targets that
		// comment's author.
		list.getAdapter().getView(p, null, list).findViewById(R.id.iv_avatar).performClick();
		Intent started = shadowOf(detail).getNextStartedActivity();
		assertEquals("果果妈", started.getStringExtra("nickname"));
		compose(started, "谢谢关心" + System.nanoTime()).findViewById(R.id.iv_confirm).performClick();
		waitToast("发送成功");

		// the server's refusal is what the user sees
		started.putExtra("nickname", "没有这个人" + System.nanoTime());
		InfoPostMessageActivity refused = compose(started, "你好");
		refused.findViewById(R.id.iv_confirm).performClick();
		// The toast is the server's refusal text followed by the nickname.
		waitToast("用户不存在：" + started.getStringExtra("nickname"));
		// and the screen stays with the text
		assertFalse(refused.isFinishing());
		assertEquals("你好", ((EditText) refused.findViewById(R.id.et_content)).getText().toString());
	}
}
