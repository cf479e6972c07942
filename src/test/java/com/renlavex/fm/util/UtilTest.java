/*
 * Tests AttributeUtil's 3G check under two kinds of missing mobile network, and
 * SharePreferencesUtil when every field of the saved object is null.
 */
package com.renlavex.fm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The 3G check without a mobile connection, and saving an object whose boxed fields are null. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/**
	 * All fields are boxed or String, so each one can be left null.
	 */
	public static class Prefs {
		private Boolean on;
		private Float volume;
		private Integer count;
		private Long time;
		private String name;

		public Boolean getOn() { return on; }
		public void setOn(Boolean on) { this.on = on; }
		public Float getVolume() { return volume; }
		public void setVolume(Float volume) { this.volume = volume; }
		public Integer getCount() { return count; }
		public void setCount(Integer count) { this.count = count; }
		public Long getTime() { return time; }
		public void setTime(Long time) { this.time = time; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	@Test
	public void threeGCheckOnAWifiOnlyTablet() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile network that is available but disconnected, and then no mobile network info at
		// all. Both must give false rather than throw.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(AttributeUtil.checkNetworkConnection3G(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(AttributeUtil.checkNetworkConnection3G(app));
	}

	@Test
	public void nullBoxedFieldsSaveAndReadBackAsUnset() {
		Context app = RuntimeEnvironment.getApplication();
		SharePreferencesUtil<Prefs> util = new SharePreferencesUtil<Prefs>();
		Prefs prefs = new Prefs();
		prefs.setOn(true);
		prefs.setVolume(0.5f);
		prefs.setCount(3);
		prefs.setTime(7L);
		prefs.setName("贝贝");
		// The all-null object is saved over the full one. Reading back must give false, -1, -1, -1
		// and null, so null fields replace the earlier values (true, 0.5, 3, 7, "贝贝") instead of
		// keeping them.
		util.set(app, prefs);
		util.set(app, new Prefs());
		Prefs back = util.get(app, Prefs.class);
		assertEquals(Boolean.FALSE, back.getOn());
		assertEquals(Float.valueOf(-1), back.getVolume());
		assertEquals(Integer.valueOf(-1), back.getCount());
		assertEquals(Long.valueOf(-1), back.getTime());
		assertNull(back.getName());
	}
}
