/*
 * Covers LoginActivity, RegisterActivity, QQLoginActivity and the reset-password dialog against
 * the test server. Results are read from toasts, alert dialogs, started Intents and the "USER"
 * preferences. Screens that call the server answer later, so tests poll with TestSupport.waitFor
 * instead of asserting right after a click. openLogin reaches LoginActivity the way MyActivity
 * starts it. askReset and answerAfter split the reset into the request and the dialog that answers
 * it.
 */
package com.renlavex.fm.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.hunluan.Register;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.my.model.biz.UserBiz;

/** Log in, register, QQ login, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	private static SharedPreferences userPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** LoginActivity as the 我的 tab opens it. */
	private static LoginActivity openLogin() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.rl_login).performClick();
		// The screen is built from the started Intent, so it sees whatever extras MyActivity put
		// there.
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
	}

	private static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginShowsServerErrorThenStoresUser() {
		final LoginActivity login = openLogin();
		type(login, R.id.et_email, "guoguo@mail.example");
		type(login, R.id.et_password, "wrong-password");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password first, to show the server's error and check the user stays logged out.
		TestSupport.waitFor("the error toast", () -> "用户名或密码错误".equals(lastToast()));
		assertTrue(!UserBiz.isLogin(login));

		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor("the login", login::isFinishing);
		// Only a successful login finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("guoguo@mail.example", new User(login).getEmail());
		assertEquals("10001", userPrefs().getString("STR_UID", null));
		assertEquals("123456", userPrefs().getString("PASSWORD", null));
	}

	@Test
	public void registerChecksInputAndTermsThenEndsLoggedInOnProfile() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.rl_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();

		reg.findViewById(R.id.tv_terms_service).performClick();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		// The terms dialog shows the app's string resources, read back from the activity.
		assertEquals(reg.getString(R.string.text_law), shadowOf(terms).getMessage().toString());
		assertEquals(reg.getString(R.string.label_law), shadowOf(terms).getTitle().toString());

		final String email = "reg" + System.nanoTime() + "@mail.example";
		type(reg, R.id.et_email, email);
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_password_again, "abc124");
		reg.findViewById(R.id.rl_register).performClick();
		// The password mismatch is caught on the device, so its toast is there without waiting.
		assertEquals("您输入的密码不一致，请确保密码一致", lastToast());
		type(reg, R.id.et_password_again, "abc123");
		reg.findViewById(R.id.rl_register).performClick();
		// With matching passwords, an unticked cb_agree is still blocked on the device.
		assertEquals("您还未同意用户服务条款", lastToast());

		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		reg.findViewById(R.id.rl_register).performClick();
		TestSupport.waitFor("the registration", reg::isFinishing);
		// A finished registration opens the profile screen, already logged in.
		Intent profile = shadowOf(reg).getNextStartedActivity();
		assertEquals(InfoUserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(email, new User(reg).getEmail());
		assertTrue(userPrefs().getString("STR_UID", "").matches("\\d+"));
		InfoUserActivity info = Robolectric.buildActivity(InfoUserActivity.class, profile).setup().get();
		// The profile screen starts with the nickname the registration used.
		assertEquals("新用户", ((EditText) info.findViewById(R.id.et_my_name)).getText().toString());
	}

	@Test
	public void nonAsciiPasswordCountsWhole() {
		Context ctx = RuntimeEnvironment.getApplication();
		String email = "pw" + System.nanoTime() + "@mail.example";
		MineSupport.register(ctx, "", email, "密码1");
		// The two passwords differ only in their last non-ASCII character, so only a match on the
		// whole string can tell them apart. Slot 0 holds the error, and null on success.
		assertEquals("用户名或密码错误", UserBiz.loginInfo(ctx, email, "密码2")[0]);
		assertNull(UserBiz.loginInfo(ctx, email, "密码1")[0]);
	}

	@Test
	public void registerWithTakenEmailShowsServerMessage() {
		// Built straight from an empty Intent, with no MyActivity before it.
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_email, "guoguo@mail.example");
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_password_again, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		reg.findViewById(R.id.rl_register).performClick();
		TestSupport.waitFor("the server's answer", () -> "该邮箱已被注册".equals(lastToast()));
		// A rejected registration keeps the screen open and the user logged out.
		assertTrue(!reg.isFinishing() && !UserBiz.isLogin(reg));
	}

	@Test
	public void qqLoginRegistersTheBindingWhenNewThenLogsIn() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.rl_tencent_login).performClick();
		// The QQ button starts its screen for a result. That screen is built from the same request
		// Intent.
		Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
		final QQLoginActivity qq = Robolectric.buildActivity(QQLoginActivity.class, next).setup().get();
		TestSupport.waitFor("the QQ login", qq::isFinishing);
		Intent result = shadowOf(qq).getResultIntent();
		assertEquals("success", result.getStringExtra("msg"));

		Context ctx = RuntimeEnvironment.getApplication();
		String openid = ctx.getSharedPreferences("share_outh_token", 0).getString("qq_openid", "");
		// The account email is made from the stored openid and a fixed suffix.
		assertEquals(openid + "qq@mail.example", new User(ctx).getEmail());
		// Asks the server about this openid's binding; it is expected to answer "true" once the QQ
		// login has run.
		assertEquals("true", Register.sinaThird_partyRegister(ctx, "qq", openid));

		// The QQ result is handed back to LoginActivity, which then finishes.
		shadowOf(login).receiveResult(next, Activity.RESULT_OK, result);
		assertTrue(login.isFinishing());
	}

	/** Fills the reset dialog that LoginActivity's reset button opens, and confirms it. */
	private static AlertDialog askReset(LoginActivity login, String email) {
		login.findViewById(R.id.iv_reset_password).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.common_edt_reset)).setText(email);
		// The positive button is clicked after the email is typed. Idling the looper runs any
		// posted work, such as a format toast, before returning.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ask;
	}

	private static String answerAfter(final AlertDialog ask) {
		// The answer comes in a new alert dialog, so the test waits until the latest dialog is no
		// longer the asking one.
		TestSupport.waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void resetPasswordChecksEmailThenShowsServerAnswer() {
		LoginActivity login = openLogin();
		// A malformed email is rejected on the device with a toast, and no answer dialog appears.
		askReset(login, "not-an-email");
		assertEquals("邮箱格式不对，请重新输入", lastToast());
		AlertDialog ask = askReset(login, "nobody" + System.nanoTime() + "@mail.example");
		assertEquals("重置密码失败，请重试：该邮箱未注册", answerAfter(ask));
		ask = askReset(login, "guoguo@mail.example");
		assertEquals("重置邮件已发送，请注意查看注册邮箱", answerAfter(ask));
	}
}
