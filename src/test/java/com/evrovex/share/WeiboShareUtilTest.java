/*
 * Checks that WeiboShareUtil.sendText posts only while a valid token is stored. The listener
 * records each response, or "refused" when onWeiboException is called, so the list order shows the
 * result of each call. A token is written through WeiboTokenKeeper with its expiry one hour ahead,
 * and then again one second in the past.
 */
package com.evrovex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evrovex.AppTestBase;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareUtilTest extends AppTestBase {

	@Test
	public void sendTextPostsWithTheStoredTokenOnly() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<String> answers = new ArrayList<String>();
		RequestListener listener = new RequestListener() {
			public void onComplete(String response) {
				answers.add(response);
			}

			public void onWeiboException(WeiboException e) {
				answers.add("refused");
			}
		};
		// With no stored token, the send is refused through the exception callback and not sent.
		assertFalse(WeiboShareUtil.isTokenValid(app));
		WeiboShareUtil.sendText(app, "hello", listener);
		assertEquals("refused", answers.get(0));

		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("t0k");
		token.setUid("u1");
		// 3600000 ms is one hour, so this token counts as valid.
		token.setExpiresTime(System.currentTimeMillis() + 3600000L);
		WeiboTokenKeeper.writeAccessToken(app, token);
		assertTrue(WeiboShareUtil.isTokenValid(app));
		WeiboShareUtil.sendText(app, "hello", listener);
		// The second entry is the response to the send made with the token; it echoes the text and
		// the token's uid.
		JSONObject status = new JSONObject(answers.get(1));
		assertEquals("hello", status.getString("text"));
		assertEquals("u1", status.getString("uid"));

		// An expiry one second in the past makes the same stored token invalid.
		token.setExpiresTime(System.currentTimeMillis() - 1000L);
		WeiboTokenKeeper.writeAccessToken(app, token);
		assertFalse(WeiboShareUtil.isTokenValid(app));
	}
}
