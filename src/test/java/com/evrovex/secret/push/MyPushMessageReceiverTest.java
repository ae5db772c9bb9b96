/*
 * Feeds the push receiver the same broadcasts the push service sends, then checks binding,
 * notifications, stored markers and list-refresh broadcasts. The helper that receives a broadcast
 * builds an intent from key/value extras, sends it to this package only and idles the main looper
 * so the receiver runs before the assertions. The push helper clears all notifications first, so
 * the ticker it returns belongs to that one message. Whether the app counts as in the foreground
 * is set through the shadow ActivityManager, either its task list or its process list, and that
 * choice decides between a notification and a refresh broadcast.
 */
package com.evrovex.secret.push;

import static com.baidu.frontia.api.FrontiaPushMessageReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evrovex.AppTestBase;
import com.evrovex.bean.NotificationBean;
import com.evrovex.db.SQLiteUtils;
import com.evrovex.secret.R;
import com.evrovex.secret.activity.LauncherActivity;
import com.evrovex.secret.activity.MainActivity;
import com.evrovex.utils.SharedPreferencesUtil;
import com.evrovex.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

public class MyPushMessageReceiverTest extends AppTestBase {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
	}

	/** Sends the broadcast the push service sends and lets the receiver handle it. */
	private void receive(String action, Object... extras) {
		// Restricting the intent to the app's own package keeps the broadcast to this app's
		// receivers.
		Intent i = new Intent(action).setPackage(app.getPackageName());
		// Extras come in key/value pairs, so an odd count would index past the end; a null value
		// such as a missing token takes the String branch.
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Integer) {
				i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			} else {
				i.putExtra((String) extras[k], (String) extras[k + 1]);
			}
		}
		app.sendBroadcast(i);
		// Broadcasts are delivered on the main looper, so idling it runs the receiver before the
		// caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void bind(int errorCode, String token) {
		receive(ACTION_RECEIVE, EXTRA_METHOD, METHOD_BIND, EXTRA_ERROR_CODE, errorCode, EXTRA_USER_ID, token);
	}

	/** Pushes one message; returns the ticker of the notification it raised, or null. */
	private String push(String message) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without this, a notification from an earlier push would be read as this message's
		// result.
		nm.cancelAll();
		receive(ACTION_MESSAGE, EXTRA_MESSAGE, message);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		return all.isEmpty() ? null : all.get(0).tickerText.toString();
	}

	/**
	 * Markers are read from the NotificationBean table for account 7, the user id the message
	 * tests store; null means no row was written.
	 */
	private NotificationBean row(long srcFeed) {
		List<Object> rows = SQLiteUtils.getInstance(app).query("NotificationBean", NotificationBean.class,
				"accountId=7 and srcFeed=" + srcFeed, null, null);
		return rows.isEmpty() ? null : (NotificationBean) rows.get(0);
	}

	private boolean bound() {
		return SharedPreferencesUtil.getSharedPreferences().getBoolean(Util.KEY_BIND, false);
	}

	/**
	 * The shadow keeps every broadcast sent so far, so the count is cumulative within a test.
	 */
	private int refreshBroadcasts() {
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			n += MainActivity.NOTIFACTION_MESSAGE.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void bindSendsTheTokenAndStoresTheFlagOnlyOnSuccess() {
		signedIn("13800000001", "pwd123");
		// 30607 is a non-zero error code, so this bind must store no flag and send no token for
		// the first user.
		bind(30607, null);
		signedIn("13800000002", "pwd123");
		bind(0, "channel-token");
		waitFor(this::bound);
		// The token from the successful bind is sent for whichever user is signed in at that
		// point.
		assertEquals("channel-token", server.getUser("13800000002").getPushToken());
		// the failed bind went out before the good one, if at all
		assertNull(server.getUser("13800000001").getPushToken());
	}

	@Test
	public void unbindClearsTheFlagAndTheTokenOnTheServer() {
		signedIn("13800000001", "pwd123");
		bind(0, "channel-token");
		waitFor(this::bound);
		// Unbind clears the local flag at once, while the server call that drops the token runs
		// asynchronously and is polled for.
		receive(ACTION_RECEIVE, EXTRA_METHOD, METHOD_UNBIND, EXTRA_ERROR_CODE, 0);
		assertFalse(bound());
		waitFor(() -> server.getUser("13800000001").getPushToken() == null);
	}

	@Test
	public void inTheBackgroundMessagesNotifyAndStoreTheMarkers() {
		// User 7 makes messages about posts by userId 7 count as the user's own.
		SharedPreferencesUtil.saveLongVal("user_id", 7L);
		// Type 0 carries plain text, which becomes the ticker.
		assertEquals("hello", push("{\"type\":0,\"data\":\"hello\"}"));

		assertEquals(app.getString(R.string.notification_comment),
				push("{\"type\":1,\"data\":{\"srcFeed\":3,\"userId\":7}}"));
		// A comment and then a like on feed 3 update the same row, so both markers end up at 1.
		assertEquals(1, row(3).getIsComment());
		assertEquals(0, row(3).getIsZan());
		assertEquals(app.getString(R.string.notification_zan), push("{\"type\":2,\"data\":{\"srcFeed\":3,\"userId\":7}}"));
		assertEquals(1, row(3).getIsComment());
		assertEquals(1, row(3).getIsZan());

		// a like on someone else's post: stored, no notification
		assertNull(push("{\"type\":2,\"data\":{\"srcFeed\":4,\"userId\":8}}"));
		assertEquals(0, row(4).getIsComment());
		assertEquals(1, row(4).getIsZan());

		// Type 3 picks one of two friend strings by its number: 1 gives the add-friend text
		// formatted with 1 and 2, and 3 gives the new-friend text formatted with 3.
		assertEquals(app.getString(R.string.notification_add_friend, 1, 2), push("{\"type\":3,\"data\":1}"));
		assertEquals(app.getString(R.string.notification_new_friend, 3), push("{\"type\":3,\"data\":3}"));

		// Truncated JSON, empty data, and unknown type 9 each raise nothing and store no row for
		// feed 5.
		assertNull(push("{\"type\":1,\"data\":{\"srcFeed\":5"));
		assertNull(push("{\"type\":1,\"data\":\"\"}"));
		assertNull(push("{\"type\":2,\"data\":\"\"}"));
		assertNull(push("{\"type\":9,\"data\":{\"srcFeed\":5,\"userId\":7}}"));
		assertNull(row(5));
		// With no activity on top, every message goes to a notification and none to a list
		// refresh.
		assertEquals(0, refreshBroadcasts());
	}

	@Test
	public void inTheForegroundCommentsAndLikesRefreshTheListInstead() {
		SharedPreferencesUtil.saveLongVal("user_id", 7L);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainActivity.class);
		// Placing MainActivity as the top task makes the receiver treat the app as visible.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		assertNull(push("{\"type\":0,\"data\":\"hello\"}"));
		// In front, text and friend messages raise neither a notification nor a refresh.
		assertNull(push("{\"type\":3,\"data\":1}"));
		assertEquals(0, refreshBroadcasts());
		assertNull(push("{\"type\":1,\"data\":{\"srcFeed\":3,\"userId\":7}}"));
		assertNull(push("{\"type\":2,\"data\":{\"srcFeed\":3,\"userId\":7}}"));
		// The comment and the like each send one refresh broadcast instead of a notification, and
		// still store their markers.
		assertEquals(2, refreshBroadcasts());
		assertEquals(1, row(3).getIsComment());
		assertEquals(1, row(3).getIsZan());
	}

	@Test
	public void notificationClickOpensTheLauncherOnlyWhenTheAppIsNotShowing() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list means the app is not showing, so a click must open the launcher.
		shadowOf(am).setProcesses(Collections.emptyList());
		receive(ACTION_NOTIFICATION_CLICK, EXTRA_NOTIFICATION_TITLE, "t", EXTRA_NOTIFICATION_CONTENT, "d");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
		// The launcher is started from a receiver context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		ActivityManager.RunningAppProcessInfo showing = new ActivityManager.RunningAppProcessInfo();
		showing.processName = app.getPackageName();
		showing.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		// With the app's process reported as foreground importance, the same click must start
		// nothing.
		shadowOf(am).setProcesses(Collections.singletonList(showing));
		receive(ACTION_NOTIFICATION_CLICK, EXTRA_NOTIFICATION_TITLE, "t", EXTRA_NOTIFICATION_CONTENT, "d");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
