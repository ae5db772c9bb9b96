/*
 * Checks that WeiboAuthActivity returns a cancelled result, keeps no token and shows a toast for
 * each failed path. With no Weibo app installed the activity gives up at once. An SSO activity is
 * then registered in the Weibo package so the authorize intent resolves, and its result is fed
 * back by hand, first a cancel, then an OK that carries only a uid.
 */
package com.evrovex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.evrovex.AppTestBase;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WeiboAuthActivityTest extends AppTestBase {

	/**
	 * Common checks for any refusal: the given toast, the activity finishing, RESULT_CANCELED, and
	 * no valid stored token.
	 */
	static void refused(WeiboAuthActivity w, String tip) {
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
		assertTrue(w.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(w).getResultCode());
		assertFalse(WeiboShareUtil.isTokenValid(w));
	}

	@Test
	public void withoutWeiboOrWhenRefusedNoTokenIsKeptAndNoAuthResultGoesBack() {
		refused(start(WeiboAuthActivity.class), "微博认证授权过程中发生错误了");

		ComponentName sso = new ComponentName(SsoHandler.WEIBO_PACKAGE, "com.sina.weibo.SSOActivity");
		IntentFilter filter = new IntentFilter(SsoHandler.ACTION_AUTHORIZE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The activity and its filter for the authorize action are both needed for the SSO intent
		// to resolve.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sso);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sso, filter);
		WeiboAuthActivity w = start(WeiboAuthActivity.class);
		shadowOf(w).receiveResult(nextStarted(w), Activity.RESULT_CANCELED, null);
		refused(w, "微博认证授权取消");

		w = start(WeiboAuthActivity.class);
		// An OK result with a uid but no token still counts as a failure.
		shadowOf(w).receiveResult(nextStarted(w), Activity.RESULT_OK, new Intent().putExtra("uid", "42"));
		refused(w, "微博认证授权失败");
	}
}
