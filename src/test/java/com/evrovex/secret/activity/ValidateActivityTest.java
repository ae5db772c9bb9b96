/*
 * Drives ValidateActivity, the step that takes the phone number and password digest passed in its
 * intent, through its resend countdown and code check against the fake backend. Time is moved by
 * idling Robolectric's main looper rather than by waiting, so the 60-second countdown runs in the
 * test at once. The first test finishes sign-up with the code the server recorded and checks the
 * stored session. The second checks that resend is ignored while counting down, and that a short
 * or wrong code leaves no user behind.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.server.BackendServer;
import com.evrovex.utils.PwdDigestUtil;
import com.evrovex.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ValidateActivityTest extends AppTestBase {
	private static final String PHONE = "13800000002";
	private static final String DIGEST = PwdDigestUtil.getPwdDigest("123456");

	/**
	 * Both extras must be present because the activity reads them to sign up; the digest is the
	 * one asserted later on the server user and in preferences.
	 */
	private static ValidateActivity startValidate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidateActivity.class);
		intent.putExtra("phone", PHONE);
		intent.putExtra("pwd", DIGEST);
		return start(ValidateActivity.class, intent);
	}

	@Test
	public void countdownThenResendAndTheCodeSignsUp() {
		ValidateActivity validate = startValidate();
		TextView getCode = validate.findViewById(R.id.get_code_txt);
		// The countdown starts as soon as the activity opens, so the label begins at 60 before any
		// click.
		assertEquals("60秒", getCode.getText().toString());
		// Robolectric's clock moves a frame on each redraw, so the end is checked within a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(getCode.getText().toString().matches("[12]秒"));
		// 59 + 2 = 61 seconds is past the full 60, so the label must be back to the plain get-code
		// text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(validate.getString(R.string.get_code), getCode.getText().toString());

		click(validate, R.id.get_code_txt);
		// Once the countdown has ended, a click restarts it at 60 and asks the server for a code.
		assertEquals("60秒", getCode.getText().toString());
		// The request is asynchronous, so the test polls until the server has logged a code for
		// this phone.
		waitFor(() -> server.getLastCode(PHONE) != null);
		type(validate, R.id.code_edit, server.getLastCode(PHONE));
		click(validate, R.id.submit_btn);
		// A correct code ends with the activity finishing, which marks the whole sign-up as done.
		waitFor(validate::isFinishing);

		BackendServer.User user = server.getUser(PHONE);
		assertEquals(DIGEST, user.getPwdDigest());
		assertEquals(user.getId(), SharedPreferencesUtil.getLongVal("user_id", -1L));
		assertEquals(user.getSessionKey(), SharedPreferencesUtil.getStringVal("session_key", ""));
		assertEquals(DIGEST, SharedPreferencesUtil.getStringVal("user_pwd", ""));
		assertEquals(PHONE, SharedPreferencesUtil.getStringVal("user_phone", ""));
		// After finishing, the next screen launched is MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted(validate).getComponent().getClassName());
	}

	@Test
	public void resendWaitsForTheCountdownAndBadCodesAreRefused() {
		ValidateActivity validate = startValidate();
		// At 10 seconds the countdown is still running, so the click below must be ignored and
		// must not reset the label to 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		click(validate, R.id.get_code_txt);
		assertNotEquals("60秒", ((TextView) validate.findViewById(R.id.get_code_txt)).getText().toString());
		type(validate, R.id.code_edit, "123");
		click(validate, R.id.submit_btn);
		assertEquals("请输入4位数字验证码", ShadowToast.getTextOfLatestToast());
		// No code exists for the phone, which proves the earlier click sent no request, and the
		// short code was refused locally.
		assertNull(server.getLastCode(PHONE));

		// 10 + 51 = 61 seconds, past the countdown, so the next click is accepted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		click(validate, R.id.get_code_txt);
		waitFor(() -> server.getLastCode(PHONE) != null);
		// Picks a four-digit code sure to differ from the real one: "1111" when the server sent
		// "0000", otherwise "0000".
		String wrong = server.getLastCode(PHONE).equals("0000") ? "1111" : "0000";
		type(validate, R.id.code_edit, wrong);
		click(validate, R.id.submit_btn);
		waitForToast("验证码不正确");
		// A rejected code must create no user, store no user id and keep the activity open.
		assertNull(server.getUser(PHONE));
		assertEquals(-1L, SharedPreferencesUtil.getLongVal("user_id", -1L));
		assertFalse(validate.isFinishing());
	}
}
