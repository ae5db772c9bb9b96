/*
 * Drives the forgotten-password flow. The phone screen asks the server for a code and hands phone
 * and code to the reset screen. The reset screen sets the new password, stores the returned
 * account and session, and opens the main screen. A second test shows that short phone or code
 * input is rejected locally, so no code is ever requested and no screen follows.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.server.BackendServer;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdActivityTest extends AppTestBase {
	private static final String PHONE = "13800000005";

	@Test
	public void codeThenNewPasswordSignsInAndReplacesTheOldOne() {
		BackendServer.User user = server.addUser(PHONE, PwdDigestUtil.getPwdDigest("111111"));
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		type(forget, R.id.phone_edit, PHONE);
		click(forget, R.id.get_code_txt);
		waitForToast("验证码短信已发送至你的手机,请注意查收");
		// The code is read from the server's record of the last code for this phone, so the test
		// does not depend on how codes are made.
		String code = server.getLastCode(PHONE);
		type(forget, R.id.code_edit, code);
		click(forget, R.id.next_btn);
		Intent next = nextStarted(forget);
		assertEquals(PHONE, next.getStringExtra("phone"));
		assertEquals(code, next.getStringExtra("code"));
		// The phone screen finishes itself as it hands off to the reset screen.
		assertTrue(forget.isFinishing());

		ResetPwdActivity reset = start(ResetPwdActivity.class, next);
		type(reset, R.id.pwd_edit, "222222");
		type(reset, R.id.pwd_edit2, "222222");
		click(reset, R.id.ok_btn);
		waitFor(reset::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// All four preferences are rewritten: id and session key come from the server's user, and
		// the stored password is the digest of the new password, not the old one.
		assertEquals(user.getId(), SharedPreferencesUtil.getLongVal("user_id", -1L));
		assertEquals(user.getSessionKey(), SharedPreferencesUtil.getStringVal("session_key", ""));
		assertEquals(PwdDigestUtil.getPwdDigest("222222"), SharedPreferencesUtil.getStringVal("user_pwd", ""));
		assertEquals(PHONE, SharedPreferencesUtil.getStringVal("user_phone", ""));
		assertEquals(MainActivity.class.getName(), nextStarted(reset).getComponent().getClassName());

		// Confirms through the login screen that the old password is now refused and the new one
		// accepted.
		LoginActivityTest.assertOnlyNewPasswordLogsIn(PHONE, "111111", "222222");
	}

	@Test
	public void incompleteInputSendsNothingAndGoesNowhere() {
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		// Ten digits, one short of a full number, so the length check fires before any request.
		type(forget, R.id.phone_edit, "1380000000");
		click(forget, R.id.get_code_txt);
		assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
		// No progress view, and the code button keeps its original label, so no request state
		// began.
		assertTrue(forget.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		assertEquals(forget.getString(R.string.get_code),
				((TextView) forget.findViewById(R.id.get_code_txt)).getText().toString());
		click(forget, R.id.next_btn);
		assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.phone_edit, PHONE);
		// A three-digit code fails the four-digit check even with a complete phone.
		type(forget, R.id.code_edit, "123");
		click(forget, R.id.next_btn);
		assertEquals("请输入4位验证码", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(forget));
		assertFalse(forget.isFinishing());
		// No code was ever issued for this phone, so every rejected attempt stayed local.
		assertNull(server.getLastCode(PHONE));
	}
}
