/*
 * Checks sign-up. A gender dialog is shown on window focus: female continues and male closes the
 * screen. Phone and password are checked locally, and an already registered phone is refused. On
 * success a code is requested, registration finishes with code 15, and the guide opens validation
 * with the phone and the password digest.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;
import com.evrovex.utils.PwdDigestUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	@Test
	public void signUpSendsTheCodeAndTheGuideOpensValidation() {
		GuideActivity guide = start(GuideActivity.class);
		click(guide, R.id.join_btn);
		ShadowActivity.IntentForResult join = shadowOf(guide).getNextStartedActivityForResult();
		RegisterActivity register = start(RegisterActivity.class, join.intent);
		// The test calls onWindowFocusChanged itself to bring up the gender dialog; choosing
		// female lets registration go on.
		register.onWindowFocusChanged(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.female_img).performClick();

		type(register, R.id.phone_edit, "13800000001");
		type(register, R.id.pwd_edit, "123456");
		click(register, R.id.register_btn);
		waitFor(register::isFinishing);
		assertNotNull(server.getLastCode("13800000001"));
		// Registration finishes with code 15 instead of opening validation itself; the guide opens
		// validation when it receives that result.
		assertEquals(15, shadowOf(register).getResultCode());
		Intent data = shadowOf(register).getResultIntent();

		shadowOf(guide).receiveResult(join.intent, 15, data);
		Intent next = nextStarted(guide);
		assertEquals(ValidateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000001", next.getStringExtra("phone"));
		// The password reaches validation as its digest, not as typed text.
		assertEquals(PwdDigestUtil.getPwdDigest("123456"), next.getStringExtra("pwd"));
		// The guide finishes after starting validation.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void genderDialogShowsOnceFemaleStaysMaleLeaves() {
		RegisterActivity register = start(RegisterActivity.class);
		register.onWindowFocusChanged(true);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		first.findViewById(R.id.female_img).performClick();
		assertFalse(first.isShowing());
		assertFalse(register.isFinishing());
		// A second focus gain creates no new dialog: the latest dialog is still the first one.
		register.onWindowFocusChanged(true);
		assertSame(first, ShadowDialog.getLatestDialog());

		click(register, R.id.agreement_txt);
		assertEquals(UseAgreementActivity.class.getName(), nextStarted(register).getComponent().getClassName());

		RegisterActivity again = start(RegisterActivity.class);
		// A fresh screen shows the dialog even on a focus change with false. Choosing male closes
		// it and finishes the screen.
		again.onWindowFocusChanged(false);
		Dialog second = ShadowDialog.getLatestDialog();
		second.findViewById(R.id.male_img).performClick();
		assertFalse(second.isShowing());
		assertTrue(again.isFinishing());
	}

	@Test
	public void badInputSendsNothingAndRegisteredPhoneIsRefused() {
		RegisterActivity register = start(RegisterActivity.class);
		View progress = register.findViewById(R.id.progress);
		// Ten digits fail the phone check and five digits fail the six-digit password check. Both
		// fail before any request, so no code is issued.
		type(register, R.id.phone_edit, "1380000000");
		type(register, R.id.pwd_edit, "123456");
		click(register, R.id.register_btn);
		assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
		type(register, R.id.phone_edit, "13800000001");
		type(register, R.id.pwd_edit, "12345");
		click(register, R.id.register_btn);
		assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
		assertTrue(progress.getVisibility() != View.VISIBLE);
		assertNull(server.getLastCode("13800000001"));

		// Once the phone exists on the server, registration is refused, no code is sent and the
		// screen stays open.
		server.addUser("13800000001", PwdDigestUtil.getPwdDigest("654321"));
		type(register, R.id.pwd_edit, "123456");
		click(register, R.id.register_btn);
		waitForToast("手机号已被注册");
		assertNull(server.getLastCode("13800000001"));
		assertFalse(register.isFinishing());
	}
}
