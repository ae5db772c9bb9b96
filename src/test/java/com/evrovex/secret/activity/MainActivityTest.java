/*
 * Exercises the main feed. Rows show content, like counts and like icons from the server, and
 * likes and unlikes reach the server in order. Tapping a row opens details, whose result updates
 * or removes that row. The menu dialog opens other screens or logs out. The red dot counts this
 * account's stored message rows. A refused session shows the server's message while
 * pull-to-refresh keeps working. rowView, rowText and likeIcon are reused by other tests.
 */
package com.evrovex.secret.activity;

import static com.evrovex.secret.activity.ExperienceActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.bean.NotificationBean;
import com.evrovex.bean.SecretBean;
import com.evrovex.db.SQLiteUtils;
import com.evrovex.secret.R;
import com.evrovex.server.BackendServer;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	/** The view with id on the list's row at position i, after the list has laid out. */
	static <T extends View> T rowView(ListView list, int i, int id) {
		// Idling the main looper first lets a pending adapter change lay out the rows; otherwise
		// getChildAt may return a stale child or null.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i).findViewById(id);
	}

	static String rowText(ListView list, int i, int id) {
		return ((TextView) rowView(list, i, id)).getText().toString();
	}

	static int likeIcon(ListView list, int i) {
		ImageView like = rowView(list, i, R.id.like_img);
		// The shadow records which resource the drawable was created from, so icons are compared
		// as resource ids.
		return shadowOf(like.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void feedShowsLikeStateAndLikesReachTheServer() {
		long me = signedIn("13800000001", "secret1").getId();
		long other = server.addUser("13800000002", "x").getId();
		// The feed lists the newest post first, so rows 0, 1 and 2 hold plain, mine and liked.
		long liked = server.addPost(other, "{\"content\":\"liked\"}");
		long mine = server.addPost(me, "{\"content\":\"mine\"}");
		long plain = server.addPost(other, "{\"content\":\"plain\"}");
		// The like is added directly on the server before the screen opens, so the first load
		// already shows it.
		server.getPost(liked).getLikes().add(me);
		MainActivity a = start(MainActivity.class);
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 3);
		assertEquals("plain", rowText(list, 0, R.id.secret_txt));
		assertEquals(R.drawable.icon_like_def, likeIcon(list, 0));
		assertEquals("1", rowText(list, 2, R.id.like_txt));
		assertEquals(R.drawable.icon_like_foucs, likeIcon(list, 2));

		// 自己的秘密不能赞; 请求按序到达, 赞到了之后看自己的
		rowView(list, 1, R.id.like_img).performClick();
		rowView(list, 0, R.id.like_img).performClick();
		waitFor(() -> server.getPost(plain).getLikes().contains(me));
		assertEquals("1", rowText(list, 0, R.id.like_txt));
		assertEquals(R.drawable.icon_like_foucs, likeIcon(list, 0));
		assertTrue(server.getPost(mine).getLikes().isEmpty());

		// Clicking an already-liked row unlikes it: the server's like set empties and the count
		// falls from 1 to 0.
		rowView(list, 2, R.id.like_img).performClick();
		waitFor(() -> server.getPost(liked).getLikes().isEmpty());
		assertEquals("0", rowText(list, 2, R.id.like_txt));
	}

	@Test
	public void aTapOpensTheDetailsWhoseResultUpdatesOrRemovesTheRow() {
		signedIn("13800000001", "secret1");
		BackendServer.User other = server.addUser("13800000002", "x");
		long id = server.addPost(other.getId(), "{\"content\":\"one\"}");
		MainActivity a = start(MainActivity.class);
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 1);
		// This like is added after the feed loaded, so the row still shows 0 until details reloads
		// the post and hands it back.
		server.getPost(id).getLikes().add(other.getId());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStarted(a);
		assertEquals(SecretDetailsActivity.class.getName(), open.getComponent().getClassName());
		// The tapped row's bean travels as a serializable extra named bean.
		assertEquals(id, ((SecretBean) open.getSerializableExtra("bean")).getId());
		SecretDetailsActivity details = start(SecretDetailsActivity.class, open);
		waitFor(() -> "1".equals(((TextView) details.findViewById(R.id.like_txt)).getText().toString()));
		// Back on details sets the result that main applies to the row, which then shows the new
		// count of 1.
		details.onBackPressed();
		shadowOf(a).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertEquals("1", rowText(list, 0, R.id.like_txt));

		list.performItemClick(list.getChildAt(0), 0, 0);
		open = nextStarted(a);
		SecretDetailsActivity details2 = start(SecretDetailsActivity.class, open);
		click(details2, R.id.menu_img);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
		waitFor(details2::isFinishing);
		assertEquals(15, shadowOf(details2).getResultCode());
		shadowOf(a).receiveResult(open, 15, shadowOf(details2).getResultIntent());
		assertEquals(0, list.getCount());
	}

	@Test
	public void theMenuOpensChangePasswordAndFeedbackAndLogsOut() {
		signedIn("13800000001", "secret1");
		MainActivity a = start(MainActivity.class);
		// Items 0 and 1 open screens. Item 2 opens no screen but a confirmation dialog, which is
		// handled after the loop.
		String[] opens = {ChangePwdActivity.class.getName(), FeedbackActivity.class.getName(), null};
		for (int i = 0; i < 3; i++) {
			// The menu dialog is opened again through the back button for each item.
			click(a, R.id.back_btn);
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, i, i);
			Intent next = nextStarted(a);
			assertEquals(opens[i], next == null ? null : next.getComponent().getClassName());
		}
		assertFalse(a.isFinishing());
		ListView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		// Confirming logs out: login starts with the logout extra, main finishes, the stored id
		// reads -1 and the session key is reset to empty.
		confirm.performItemClick(null, 0, 0);
		Intent login = nextStarted(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("logout", false));
		assertTrue(a.isFinishing());
		assertEquals(-1L, BaseActivity.getUserId_2());
		assertEquals("", SharedPreferencesUtil.getStringVal("session_key", "x"));
	}

	@Test
	public void theRedDotCountsTheAccountsMessageRows() {
		long me = signedIn("13800000001", "secret1").getId();
		// 与推送接收器存入的一样: 按字段存入NotificationBean表, 带帐号id
		NotificationBean msg = new NotificationBean();
		msg.setSrcFeed(5);
		SQLiteUtils db = SQLiteUtils.getInstance(RuntimeEnvironment.getApplication());
		// The third argument is the account id as a string; the red dot counts only rows stored
		// under the signed-in id.
		db.insertOnlyClassData(msg, null, me + "");
		MainActivity a = start(MainActivity.class);
		TextView dot = a.findViewById(R.id.tips_txt);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals("1", dot.getText().toString());

		msg.setSrcFeed(6);
		db.insertOnlyClassData(msg, null, me + "");
		// A row under another account id does not raise the count, so two rows for this account
		// show 2, not 3.
		db.insertOnlyClassData(msg, null, "999");
		// The broadcast makes main recount, and idling the main looper delivers it before the
		// check.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.NOTIFACTION_MESSAGE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", dot.getText().toString());
	}

	@Test
	public void aStaleSessionShowsTheServersMessage() {
		signedIn("13800000001", "secret1");
		long other = server.addUser("13800000002", "x").getId();
		long id = server.addPost(other, "{\"content\":\"one\"}");
		MainActivity a = start(MainActivity.class);
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 1);
		String key = SharedPreferencesUtil.getStringVal("session_key", "");
		// The real key is kept to restore later; the stale one makes the server refuse the next
		// requests with its unauthorized message.
		SharedPreferencesUtil.saveStringVal("session_key", "stale");

		rowView(list, 0, R.id.like_img).performClick();
		waitForToast("未授权");
		// A refused like leaves the server's like set unchanged.
		assertTrue(server.getPost(id).getLikes().isEmpty());
		// Clearing the toast record makes the next wait see a new toast rather than the one
		// already shown.
		ShadowToast.reset();
		// The refresh from this pull is refused as well, and the one loaded row stays in place.
		pull(list, 300);
		waitForToast("未授权");
		assertEquals(1, list.getCount());
		// 出错之后下拉仍能刷新
		SharedPreferencesUtil.saveStringVal("session_key", key);
		server.addPost(other, "{\"content\":\"two\"}");
		pull(list, 300);
		waitFor(() -> list.getCount() == 2);
	}
}
