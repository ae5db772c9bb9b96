/*
 * Runs ChangePwdActivity against the test BackendServer: a successful change, a wrong current
 * password, and local checks that stop before anything is sent. submit starts a fresh activity,
 * types the three fields and taps submit, while signedIn from AppTestBase seeds the user and
 * session first. After success, the saved session key and password digest must both move to the
 * new values.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.server.BackendServer;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePwdActivityTest extends AppTestBase {
	private static final String PHONE = "13800000008";

	/**
	 * Each call starts a new activity, so field text and focus never carry over between
	 * submissions.
	 */
	private static ChangePwdActivity submit(String current, String newPwd, String confirm) {
		ChangePwdActivity change = start(ChangePwdActivity.class);
		type(change, R.id.current_pwd_edit, current);
		type(change, R.id.new_pwd_edit, newPwd);
		type(change, R.id.confirm_pwd_edit, confirm);
		click(change, R.id.submit_btn);
		return change;
	}

	@Test
	public void changeStoresTheNewKeyAndTheNewPasswordLogsIn() {
		BackendServer.User user = signedIn(PHONE, "111111");
		String oldKey = user.getSessionKey();
		ChangePwdActivity change = submit("111111", "222222", "222222");
		// Success shows as the activity finishing, after which the server holds a new session key
		// that the app has already saved.
		waitFor(change::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertNotEquals(oldKey, user.getSessionKey());
		assertEquals(user.getSessionKey(), SharedPreferencesUtil.getStringVal("session_key", ""));
		assertEquals(PwdDigestUtil.getPwdDigest("222222"), SharedPreferencesUtil.getStringVal("user_pwd", ""));

		// Ends on the server side: the old password must no longer log in and the new one must.
		LoginActivityTest.assertOnlyNewPasswordLogsIn(PHONE, "111111", "222222");
	}

	@Test
	public void wrongCurrentPasswordFails() {
		BackendServer.User user = signedIn(PHONE, "111111");
		String key = user.getSessionKey();
		ChangePwdActivity change = submit("333333", "222222", "222222");
		// A server rejection shows the generic error toast, keeps the screen open and leaves both
		// the saved key and the server's digest unchanged.
		waitForToast("发生错误啦,稍后再试试呗");
		assertFalse(change.isFinishing());
		assertEquals(key, SharedPreferencesUtil.getStringVal("session_key", ""));
		assertEquals(PwdDigestUtil.getPwdDigest("111111"), user.getPwdDigest());
	}

	@Test
	public void theFirstBadFieldIsNamedAndFocusedAndNothingIsSent() {
		// Checks run in field order and stop at the first bad field, which takes focus: a 5-char
		// current password, then an empty new one, then a 7-char confirmation, which also fails
		// the length check.
		ChangePwdActivity change = submit("11111", "222222", "222222");
		assertEquals("当前密码不能为空或少于6位", ShadowToast.getTextOfLatestToast());
		assertTrue(change.findViewById(R.id.current_pwd_edit).hasFocus());
		change = submit("111111", "", "222222");
		assertEquals("新密码不能为空或少于6位", ShadowToast.getTextOfLatestToast());
		assertTrue(change.findViewById(R.id.new_pwd_edit).hasFocus());
		change = submit("111111", "222222", "2222222");
		assertEquals("确认密码不能为空或少于6位", ShadowToast.getTextOfLatestToast());
		assertTrue(change.findViewById(R.id.confirm_pwd_edit).hasFocus());
		// Two valid but different new passwords fail the match check; the progress view stays
		// hidden, showing no request started.
		change = submit("111111", "222222", "333333");
		assertEquals("两次输入的新密码不一致,请修改", ShadowToast.getTextOfLatestToast());
		assertTrue(change.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		assertFalse(change.isFinishing());
	}
}
