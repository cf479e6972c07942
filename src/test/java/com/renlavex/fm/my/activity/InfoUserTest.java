/*
 * Drives InfoUserActivity through both of its save paths. With a logged-in account the profile
 * goes to the server, and a re-login reads it back into the "USER" preferences. Without an account
 * it is kept locally with STR_NEEDUPDATE set to "1", and the next login or registration uploads
 * it. Avatar picking goes through the choice dialog and then a gallery or camera request, whose
 * results are fed back with receiveResult. The camera path also needs external storage mounted and
 * MediaScanner registered under the media store authority. The last test compares the shipped area
 * database with the tree from Area.getAreaArrayList.
 */
package com.renlavex.fm.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlavex.babystory.ui.R;
import com.renlavex.fm.TestSupport;
import com.renlavex.fm.bbs.hunluan.Area;
import com.renlavex.fm.bbs.hunluan.AreasDaoImpl;
import com.renlavex.fm.bbs.hunluan.CommonDialog;
import com.renlavex.fm.my.model.biz.UserBiz;

import kankan.wheel.widget.WheelView;

/** The profile, saved to the server or, without an account, locally and uploaded at the next login or registration. */
@RunWith(RobolectricTestRunner.class)
public class InfoUserTest {

	@BeforeClass
	public static void server() {
		// Registration, login, profile saves and the region and user lookups all go to this
		// server.
		TestSupport.startServer();
	}

	private static SharedPreferences userPrefs() {
		// The app keeps its account and profile values in this preference file; mode 0 is the
		// private mode.
		return RuntimeEnvironment.getApplication().getSharedPreferences("USER", 0);
	}

	/** A new account on the server, not logged in here. */
	private static String newAccount(String password) {
		// nanoTime makes the email unique for each call, so the server never reports it as already
		// taken.
		String email = "info" + System.nanoTime() + "@mail.example";
		String uid = UserBiz.getUserRegister(RuntimeEnvironment.getApplication(), "新用户", password, email, "babyproject_android");
		// A successful registration returns a digits-only uid. Anything else is passed as the
		// assertion message, so a failure shows the server's reply.
		assertTrue(uid, uid.matches("\\d+"));
		return email;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the avatar and picks "手机相册" (0) or "相机拍摄" (1); returns the request it starts. */
	private static IntentForResult pickAvatar(InfoUserActivity info, int item) {
		// The avatar tap opens a list dialog. clickOnItem chooses an entry, and the request that
		// entry starts is taken from the shadow.
		info.findViewById(R.id.iv_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(info).getNextStartedActivityForResult();
	}

	private static Intent croppedPicture() {
		// A 60 by 60 bitmap under the "data" extra; the tests feed it back as the result of the
		// last picture request.
		return new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
	}

	private static String fieldText(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * The system media store's part in a camera request: for apps of an old target, Android turns
	 * the file:// output into a content Uri by scanning the file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call returns the same content Uri under EXTRA_STREAM. The other methods return
			// null or 0, so call is the only one that answers anything.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void profileWithRegionAndGalleryAvatarIsSavedToServerAndReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		String email = newAccount("abc123");
		// The new account's credentials go into the preferences before loginForRefresh. The test
		// then expects MyActivity to open the profile as that logged-in user.
		userPrefs().edit().putString("EMAIL", email).putString("PASSWORD", "abc123").commit();
		new CommonDialog().loginForRefresh(ctx);
		// The old avatar URL is kept so the end of the test can show that the save replaced it.
		String oldAvatar = userPrefs().getString("AVATAR_URL", "");

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		my.findViewById(R.id.rl_login).performClick();
		Intent open = shadowOf(my).getNextStartedActivity();
		// The Intent MyActivity started is kept so the same screen can be built again below.
		final InfoUserActivity info = Robolectric.buildActivity(InfoUserActivity.class, open).setup().get();

		info.findViewById(R.id.et_city).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final WheelView province = (WheelView) popup.getContentView().findViewById(R.id.my_wheel_province);
		WheelView city = (WheelView) popup.getContentView().findViewById(R.id.my_wheel_city);
		WheelView district = (WheelView) popup.getContentView().findViewById(R.id.my_wheel_district);
		// The wheels get their adapters after the popup opens, so the test waits before setting
		// items.
		TestSupport.waitFor("the region wheels", () -> province.getViewAdapter() != null);
		province.setCurrentItem(2);
		city.setCurrentItem(1);
		district.setCurrentItem(1);
		// Moving the three wheels updates the field straight away with the joined names, before
		// the finish button is tapped.
		assertEquals("广东省 深圳市 南山区", fieldText(info, R.id.et_city));
		popup.getContentView().findViewById(R.id.city_finish).performClick();

		String name = "资料" + System.nanoTime() % 1000000;
		type(info, R.id.et_my_name, name);
		type(info, R.id.et_phone, "13900001111");
		info.findViewById(R.id.rb_mother).performClick();
		IntentForResult gallery = pickAvatar(info, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery result is fed back with the bitmap directly, with no separate crop request
		// in between.
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, croppedPicture());

		info.findViewById(R.id.iv_confirm).performClick();
		// The save answers from the server, so the test polls until the screen finishes.
		TestSupport.waitFor("the save", info::isFinishing);
		assertEquals("更新用户信息成功", ShadowToast.getTextOfLatestToast());
		// read back from the server by the re-login
		assertEquals(name, userPrefs().getString("STRING_USERNAME", null));
		assertEquals("13900001111", userPrefs().getString("MOBILE", null));
		// This is what the rb_mother choice above comes back as.
		assertEquals("2", userPrefs().getString("SEX", null));
		// HOME holds the area id of the chosen region, not its joined name.
		assertEquals("440305", userPrefs().getString("HOME", null));
		// oldAvatar is also the default, so a missing AVATAR_URL fails this check too.
		assertNotEquals(oldAvatar, userPrefs().getString("AVATAR_URL", oldAvatar));

		final InfoUserActivity again = Robolectric.buildActivity(InfoUserActivity.class, open).setup().get();
		// A second screen built from the same Intent must load the stored profile. Its region text
		// arrives later, hence the wait.
		TestSupport.waitFor("the stored region", () -> fieldText(again, R.id.et_city).equals("广东省 深圳市 南山区"));
		assertEquals(name, fieldText(again, R.id.et_my_name));
		assertTrue(((RadioButton) again.findViewById(R.id.rb_mother)).isChecked());
	}

	@Test
	public void profileSavedWithoutAccountIsUploadedAtNextLogin() {
		String email = newAccount("abc123");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		InfoUserActivity info = Robolectric.buildActivity(InfoUserActivity.class).setup().get();
		String name = "早存" + System.nanoTime() % 1000000;
		type(info, R.id.et_my_name, name);
		type(info, R.id.et_phone, "13700002222");
		IntentForResult camera = pickAvatar(info, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera result carries no data. The activity answers it by starting a crop request,
		// and the bitmap comes back with that one.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, croppedPicture());

		info.findViewById(R.id.iv_confirm).performClick();
		// With no account the save is local, so the screen finishes at once without waiting.
		assertTrue(info.isFinishing());
		assertEquals("尚未注册，用户信息已保存，将在注册时自动更新至服务器", ShadowToast.getTextOfLatestToast());
		assertEquals("1", userPrefs().getString("STR_NEEDUPDATE", null));
		// Before upload, AVATAR_URL names an existing local file.
		assertTrue(new File(userPrefs().getString("AVATAR_URL", "")).isFile());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		// The login uploads the pending profile; afterwards the flag is back to "0" and the avatar
		// is a server URL.
		TestSupport.waitFor("the login", login::isFinishing);
		assertEquals("0", userPrefs().getString("STR_NEEDUPDATE", null));
		assertEquals(name, userPrefs().getString("STRING_USERNAME", null));
		assertEquals("13700002222", userPrefs().getString("MOBILE", null));
		assertTrue(userPrefs().getString("AVATAR_URL", "").startsWith("http://"));
	}

	@Test
	public void profileSavedFromMyAvatarWithoutAccountIsUploadedAtRegistration() {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Tapping the avatar on a MyActivity with no login opens the profile screen.
		my.findViewById(R.id.iv_avatar).performClick();
		Intent open = shadowOf(my).getNextStartedActivity();
		assertEquals(InfoUserActivity.class.getName(), open.getComponent().getClassName());
		InfoUserActivity info = Robolectric.buildActivity(InfoUserActivity.class, open).setup().get();
		String name = "先存" + System.nanoTime() % 1000000;
		type(info, R.id.et_my_name, name);
		info.findViewById(R.id.iv_confirm).performClick();
		assertEquals("1", userPrefs().getString("STR_NEEDUPDATE", null));

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.et_email, "early" + System.nanoTime() + "@mail.example");
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_password_again, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		reg.findViewById(R.id.rl_register).performClick();
		TestSupport.waitFor("the registration", reg::isFinishing);
		String uid = userPrefs().getString("STR_UID", "");
		// The uploaded name is fetched from the server by the new uid. A fresh MyActivity then has
		// to show it too.
		assertEquals(name, UserBiz.getUserInfo(RuntimeEnvironment.getApplication(), uid).get(0).getUsername());
		my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertEquals(name, ((TextView) my.findViewById(R.id.tv_username)).getText().toString());
	}

	@Test
	public void shippedAreaDbHoldsThePlistAreasAndTheServerHomes() {
		Context ctx = RuntimeEnvironment.getApplication();
		AreasDaoImpl dao = new AreasDaoImpl(ctx);
		// The tree is walked breadth-first from a copy of the top-level list. Each area is checked
		// by id against the DAO, and its children are queued for later.
		List<Area> todo = new ArrayList<Area>(Area.getAreaArrayList(ctx));
		int count = 0;
		while (!todo.isEmpty()) {
			Area area = todo.remove(0);
			assertEquals(area.getJoinname(), dao.get(Integer.parseInt(area.getAreaid())).getJoinname());
			if (area.getChild() != null) {
				todo.addAll(area.getChild());
			}
			count++;
		}
		// The total matches the row count, so every area row belongs to the tree, including the
		// two homes checked next.
		assertEquals(count, dao.find().size());
		// the seeded users' homes
		assertEquals("北京市 东城区", new Area().findAreaById(ctx, "110101").getJoinname());
		assertEquals("北京市 西城区", new Area().findAreaById(ctx, "110102").getJoinname());
	}
}
