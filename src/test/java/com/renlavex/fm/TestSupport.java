/*
 * Gives the Robolectric tests one way to start the stub server and one way to wait for work that
 * the app finishes on background threads. The wait idles the main looper between checks of a
 * condition.
 */
package com.renlavex.fm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;

import com.renlavex.server.StubServer;

/** Shared by the tests: the stub server, and waiting for work that the app runs off the main thread. */
public class TestSupport {

	public static void startServer() {
		StubServer.ensureStarted();
	}

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Robolectric runs tasks posted to the main thread only when the test idles the
			// looper, so each pass idles before it checks the condition.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The short sleep lets background threads make progress. An exception thrown by
				// the condition fails the test at once, wrapped in a RuntimeException.
				Thread.sleep(50);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
