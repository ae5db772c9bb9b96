/*
 * Runs ExperienceActivity against the test server: pull-to-refresh loads only posts newer than
 * those shown, newest first, and a row tap or row button asks the guest to register. pull sends a
 * down, move and up touch so AutoLoadMoreListView sees a real drag, and rowText from
 * MainActivityTest reads a view's text inside a list row.
 */
package com.evrovex.secret.activity;

import static com.evrovex.secret.activity.MainActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExperienceActivityTest extends AppTestBase {

	/** A finger drawn down the list by dy pixels (AutoLoadMoreListView refreshes on a pull past 60dp at the top). */
	static void pull(ListView list, float dy) {
		// All three events share one down time and step 50 ms apart, starting at y 20, so the drag
		// covers exactly dy.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 20 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 20 + dy, 0));
	}

	@Test
	public void guestFeedLoadsNewestFirstAndPullLoadsOnlyNewer() {
		ExperienceActivity a = start(ExperienceActivity.class);
		// The empty feed's toast proves the first load finished before any post is added.
		waitForToast("暂时没有最新的秘密了");
		server.addPost(9, "{\"content\":\"first\"}");
		server.addPost(9, "{\"content\":\"second\"}");
		ListView list = a.findViewById(R.id.listview);
		// A 30 px drag stays below the refresh threshold, so no progress shows; 300 px passes it.
		pull(list, 30);
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		pull(list, 300);
		assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
		waitFor(() -> list.getCount() == 2);
		assertEquals("second", rowText(list, 0, R.id.secret_txt));
		assertEquals("first", rowText(list, 1, R.id.secret_txt));
		// The tip counts only the posts a refresh added: 2 here, then 1 after the third post.
		assertEquals("2条新秘密", ((TextView) a.findViewById(R.id.tip_txt)).getText().toString());

		server.addPost(9, "{\"content\":\"third\"}");
		pull(list, 300);
		waitFor(() -> list.getCount() == 3);
		assertEquals("third", rowText(list, 0, R.id.secret_txt));
		assertEquals("1条新秘密", ((TextView) a.findViewById(R.id.tip_txt)).getText().toString());
	}

	@Test
	public void aTapOrAnOperationAsksTheGuestToSignUp() {
		server.addPost(9, "{\"content\":\"one\"}");
		ExperienceActivity a = start(ExperienceActivity.class);
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 1);
		// A row tap and the share button both open the prompt; cancel closes it, while ok starts
		// RegisterActivity and finishes this screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.cancel_btn).performClick();
		assertFalse(prompt.isShowing());

		list.getChildAt(0).findViewById(R.id.share_btn).performClick();
		prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.ok_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
