/*
 * Checks which first screen the launcher opens after its delay. With no stored account, or when
 * the stored login fails, it opens the guide. When a stored account logs in again, it opens main.
 * Time is advanced on the main looper because the launcher waits before deciding.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.server.BackendServer;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;

import java.time.Duration;

public class LauncherActivityTest extends AppTestBase {

	@Test
	public void withNoStoredAccountTheGuideOpens() {
		LauncherActivity launcher = start(LauncherActivity.class);
		// A single one-second idle is enough with nothing stored; the stored-account tests below
		// also wait for the server's reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = nextStarted(launcher);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		GuideActivity guide = start(GuideActivity.class, next);
		assertNotNull(guide.findViewById(R.id.viewpager));
		assertEquals(4, ((LinearLayout) guide.findViewById(R.id.dot_container)).getChildCount());
		for (int id : new int[] {R.id.join_btn, R.id.login_btn, R.id.experience_btn}) {
			assertEquals(View.VISIBLE, guide.findViewById(id).getVisibility());
		}
	}

	/** Lets time pass (the launcher waits 800 ms) until it opens the next screen. */
	private static Intent nextScreen(LauncherActivity launcher) {
		// Each poll advances the main looper by 100 ms and checks for a started activity. This
		// lets both the delay and the login reply complete, in whatever order.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(launcher).peekNextStartedActivity() != null;
		});
		assertTrue(launcher.isFinishing());
		return nextStarted(launcher);
	}

	@Test
	public void withAStoredAccountItLogsInAndOpensMain() {
		BackendServer.User user = signedIn("13800000004", "123456");
		// A stale stored session key shows that the launcher logs in again rather than reusing the
		// saved key: afterwards the stored key equals the server's.
		SharedPreferencesUtil.saveStringVal("session_key", "stale");
		Intent next = nextScreen(start(LauncherActivity.class));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(user.getSessionKey(), SharedPreferencesUtil.getStringVal("session_key", ""));
	}

	@Test
	public void whenTheStoredLoginFailsTheGuideOpens() {
		signedIn("13800000004", "123456");
		// A wrong stored password digest makes the automatic login fail, which sends the user to
		// the guide instead of main.
		SharedPreferencesUtil.saveStringVal("user_pwd", "wrong");
		Intent next = nextScreen(start(LauncherActivity.class));
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}
}
