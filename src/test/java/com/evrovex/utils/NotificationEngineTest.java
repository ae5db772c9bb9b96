/*
 * Checks, with Robolectric's shadow notification manager, that NotificationEngine.notifiy posts
 * under NOTIFICATION_ID a notification with the launcher icon, the given ticker text, the
 * auto-cancel flag and a content intent for LauncherActivity, and that notifications can be
 * removed one by one or all at once.
 */
package com.evrovex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.LauncherActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationEngineTest extends AppTestBase {

	@Test
	public void notifiyShowsAnAutoCancelNotificationOpeningTheLauncherAndCleanRemovesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow keeps what was posted, so the test can read a notification back by id and
		// count how many are still posted.
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		NotificationEngine engine = NotificationEngine.getInstance(app);

		engine.notifiy("news");
		Notification n = nm.getNotification(NotificationEngine.NOTIFICATION_ID);
		assertEquals(R.drawable.ic_launcher, n.icon);
		assertEquals("news", n.tickerText.toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(LauncherActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// The count of 2 holds only while NOTIFICATION_ID differs from 2; a notification posted
		// under an id already in use would replace the first one.
		engine.sendNotification(R.drawable.ic_launcher, "other", "", "other", 2);
		assertEquals(2, nm.size());
		engine.cleanNotification(NotificationEngine.NOTIFICATION_ID);
		assertEquals(1, nm.size());
		engine.ckeanAllNotification();
		assertEquals(0, nm.size());
	}
}
