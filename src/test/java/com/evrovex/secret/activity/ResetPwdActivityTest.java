/*
 * Checks the reset screen's local checks on both password fields and on their match. Then it
 * checks the server's refusals for a wrong code and for an unregistered phone. A refused reset
 * keeps the old digest and stores no account.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ResetPwdActivityTest extends AppTestBase {

	@Test
	public void mismatchSendsNothingAndAWrongCodeOrPhoneIsRefused() {
		String old = PwdDigestUtil.getPwdDigest("111111");
		server.addUser("13800000006", old);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class);
		intent.putExtra("phone", "13800000006");
		// No code was requested for this phone, so the server has no reason to accept 0000.
		intent.putExtra("code", "0000");
		ResetPwdActivity reset = start(ResetPwdActivity.class, intent);
		type(reset, R.id.pwd_edit, "22222");
		click(reset, R.id.ok_btn);
		assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.pwd_edit, "222222");
		click(reset, R.id.ok_btn);
		// The checks run in order: first field's length, second field's length, then equality.
		// Each click stops at the first failure.
		assertEquals("请输入6位数字确认密码", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.pwd_edit2, "333333");
		click(reset, R.id.ok_btn);
		assertEquals("两次输入的新密码不一致,请修改", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.findViewById(R.id.progress).getVisibility() != View.VISIBLE);

		type(reset, R.id.pwd_edit2, "222222");
		click(reset, R.id.ok_btn);
		waitForToast("验证码不正确");
		assertEquals(old, server.getUser("13800000006").getPwdDigest());
		assertEquals(-1L, SharedPreferencesUtil.getLongVal("user_id", -1L));
		assertFalse(reset.isFinishing());

		// Changing only the phone extra on the same intent gives an unregistered phone, which the
		// server refuses with its own message.
		intent.putExtra("phone", "13800000007");
		reset = start(ResetPwdActivity.class, intent);
		type(reset, R.id.pwd_edit, "222222");
		type(reset, R.id.pwd_edit2, "222222");
		click(reset, R.id.ok_btn);
		waitForToast("手机未注册");
	}
}
