/*
 * Brackets each test with server start and stop. Before the test, it resets the app's singletons
 * by reflection, starts a BackendServer on the default port, and only then calls
 * ProtocolRequestMgr.init. After the test, it quits the manager and clears its client before
 * stopping the server. Subclasses drive activities through the helpers below.
 */
package com.evrovex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovex.protocol.ProtocolRequestMgr;
import com.evrovex.server.BackendServer;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the app's tests: a fresh backend stand-in on 127.0.0.1 for each test, the app's static
 * state reset, and the small steps a person takes (type, click, wait for the server's reply).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// Set first, so it is in place before ProtocolRequestMgr.init runs.
		System.setProperty("secret.server.host", "127.0.0.1");
		// Names must match the declared fields exactly, mInstatce included, or getDeclaredField
		// throws NoSuchFieldException.
		resetStatic("com.evrovex.db.SQLiteUtils", "instance");
		resetStatic("com.evrovex.utils.LekuAccountManager", "MANAGER");
		resetStatic("com.evrovex.utils.NotificationEngine", "instance");
		resetStatic("com.evrovex.utils.ContactManager", "mInstatce");
		server = new BackendServer(BackendServer.DEFAULT_PORT);
		server.start();
		ProtocolRequestMgr.init();
	}

	@After
	public void stopServer() throws Exception {
		// Torn down in reverse order: the request manager quits and its client is cleared before
		// the server stops.
		ProtocolRequestMgr.quit();
		resetStatic("com.evrovex.protocol.ProtocolRequestMgr", "client");
		server.stop();
	}

	protected static void resetStatic(String className, String fieldName) throws Exception {
		// Sees only fields declared on that class itself, and set throws IllegalAccessException if
		// the field is static final.
		Field f = Class.forName(className).getDeclaredField(fieldName);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds (replies come from the server's thread). */
	protected static void waitFor(BooleanSupplier condition) {
		// Waits up to 8 s, idling the main looper and then sleeping 10 ms each round.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Checked once more after the loop, so a condition that is true at the deadline still
		// passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitForToast(String text) {
		// Only the latest toast counts.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// Fails unless a click listener ran; idling then runs whatever the click posted.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** A signed-up user whose session the app holds, as after login. */
	protected BackendServer.User signedIn(String phone, String pwd) {
		// The server keeps the same digest the app stores, and its id and session key go into
		// preferences, so no login request is needed.
		String digest = PwdDigestUtil.getPwdDigest(pwd);
		BackendServer.User u = server.addUser(phone, digest);
		SharedPreferencesUtil.saveLongVal("user_id", u.getId());
		SharedPreferencesUtil.saveStringVal("session_key", u.getSessionKey());
		SharedPreferencesUtil.saveStringVal("user_pwd", digest);
		SharedPreferencesUtil.saveStringVal("user_phone", phone);
		return u;
	}
}
