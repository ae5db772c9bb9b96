/*
 * Checks posting from the feed. Empty content is refused locally. A post is stored on the server
 * under the signed-in author with its text and a picture index. Main's result handling then puts
 * the post at the top of the feed. A second test shows that a post the server refuses keeps the
 * screen open.
 */
package com.evrovex.secret.activity;

import static com.evrovex.secret.activity.MainActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PostSecretActivityTest extends AppTestBase {

	@Test
	public void aPostAppearsOnTopOfTheFeedAndEmptyTextIsRefused() throws Exception {
		long me = signedIn("13800000001", "secret1").getId();
		server.addPost(server.addUser("13800000002", "x").getId(), "{\"content\":\"old\"}");
		MainActivity main = start(MainActivity.class);
		ListView list = main.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 1);

		click(main, R.id.oper_btn);
		Intent open = nextStarted(main);
		PostSecretActivity post = start(PostSecretActivity.class, open);
		// With the content still empty, clicking send only shows the prompt toast.
		click(post, R.id.oper_txt);
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		type(post, R.id.content_edit, "hello");
		click(post, R.id.oper_txt);
		waitFor(post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// 空内容若发出, 会先于这条到达服务端
		assertEquals(me, server.getPost(2).getAuthorId());
		assertNull(server.getPost(3));
		JSONObject json = new JSONObject(server.getPost(2).getContentJson());
		assertEquals("hello", json.getString("content"));
		// The picture index is chosen by the app, so only its range, 0 to 11, is checked.
		assertTrue(json.getInt("imgIdx") >= 0 && json.getInt("imgIdx") < 12);

		// Handing the post screen's result back to main makes the feed show the new post in row 0.
		shadowOf(main).receiveResult(open, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		waitFor(() -> list.getCount() == 2);
		assertEquals("hello", rowText(list, 0, R.id.secret_txt));
	}

	@Test
	public void aRefusedPostShowsTheServersMessageAndStays() {
		signedIn("13800000001", "secret1");
		// The replaced session key makes the server refuse the post. The screen stays open and no
		// post is created.
		SharedPreferencesUtil.saveStringVal("session_key", "stale");
		PostSecretActivity post = start(PostSecretActivity.class);
		type(post, R.id.content_edit, "hello");
		click(post, R.id.oper_txt);
		waitForToast("未授权");
		assertFalse(post.isFinishing());
		assertNull(server.getPost(1));
	}
}
