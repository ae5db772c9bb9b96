/*
 * Checks the login screen: phone and password length checks before any request, the server's
 * refusals, and storing the session on success. It also checks how the next screen is chosen.
 * Opened from the guide, login finishes with result code 16 and the guide opens main. Opened with
 * the logout extra, login opens main itself. assertOnlyNewPasswordLogsIn is shared with the
 * password-reset test.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.server.BackendServer;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {
	private static final String PHONE = "13800000003";

	/** Logs in from the login screen: the old password is refused, the new one accepted. */
	static void assertOnlyNewPasswordLogsIn(String phone, String oldPwd, String newPwd) {
		// A fresh login screen is started, so the phone is typed again here.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone_edit, phone);
		type(login, R.id.pwd_edit, oldPwd);
		click(login, R.id.login_btn);
		// The wrong-password toast is awaited before retyping, so the two requests never overlap
		// and the refusal belongs to the old password.
		waitForToast("密码错误");
		type(login, R.id.pwd_edit, newPwd);
		click(login, R.id.login_btn);
		waitFor(login::isFinishing);
		// The same result code 16 that the guide reacts to in the next test.
		assertEquals(16, shadowOf(login).getResultCode());
	}

	@Test
	public void loginStoresTheSessionAndTheGuideOpensMain() {
		BackendServer.User user = server.addUser(PHONE, PwdDigestUtil.getPwdDigest("123456"));
		GuideActivity guide = start(GuideActivity.class);
		click(guide, R.id.login_btn);
		ShadowActivity.IntentForResult open = shadowOf(guide).getNextStartedActivityForResult();
		LoginActivity login = start(LoginActivity.class, open.intent);
		type(login, R.id.phone_edit, PHONE);
		type(login, R.id.pwd_edit, "123456");
		click(login, R.id.login_btn);
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(user.getId(), SharedPreferencesUtil.getLongVal("user_id", -1L));
		assertEquals(user.getSessionKey(), SharedPreferencesUtil.getStringVal("session_key", ""));
		// The stored password is the digest the server holds, not the typed text.
		assertEquals(user.getPwdDigest(), SharedPreferencesUtil.getStringVal("user_pwd", ""));
		assertEquals(PHONE, SharedPreferencesUtil.getStringVal("user_phone", ""));
		assertEquals(16, shadowOf(login).getResultCode());

		// The guide is handed login's own result code and intent, as the framework would deliver
		// them, and reacts by starting main.
		shadowOf(guide).receiveResult(open.intent, 16, shadowOf(login).getResultIntent());
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}

	@Test
	public void afterLogoutLoginOpensMainItself() {
		server.addUser(PHONE, PwdDigestUtil.getPwdDigest("123456"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// With the logout extra, login starts main itself instead of leaving that to its caller.
		intent.putExtra("logout", true);
		LoginActivity login = start(LoginActivity.class, intent);
		type(login, R.id.phone_edit, PHONE);
		type(login, R.id.pwd_edit, "123456");
		click(login, R.id.login_btn);
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void badInputSendsNothingAndWrongAccountsAreRefused() {
		LoginActivity login = start(LoginActivity.class);
		// Nine digits fail the phone check; then 1234567 fails the six-digit password check.
		// Neither attempt shows the progress view.
		type(login, R.id.phone_edit, "138000000");
		type(login, R.id.pwd_edit, "123456");
		click(login, R.id.login_btn);
		assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.phone_edit, PHONE);
		type(login, R.id.pwd_edit, "1234567");
		click(login, R.id.login_btn);
		assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.progress).getVisibility() != View.VISIBLE);

		type(login, R.id.pwd_edit, "123456");
		click(login, R.id.login_btn);
		waitForToast("手机未注册");
		// Adding the account between attempts turns the not-registered refusal into
		// wrong-password, since 654321 differs from the typed 123456. Nothing is stored and login
		// stays open.
		server.addUser(PHONE, PwdDigestUtil.getPwdDigest("654321"));
		click(login, R.id.login_btn);
		waitForToast("密码错误");
		assertEquals(-1L, SharedPreferencesUtil.getLongVal("user_id", -1L));
		assertFalse(login.isFinishing());
	}
}
