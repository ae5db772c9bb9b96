/*
 * Checks that WeixinShareUtil.shareAppMsg reaches Weixin only when that package is installed, and
 * what the send intent carries. Without the package the call shows a toast and starts nothing.
 * After installing a stub PackageInfo, the started intent is read and its action, package, app id,
 * texts, scene and transaction prefix are checked.
 */
package com.evrovex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.evrovex.AppTestBase;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WeixinShareUtilTest extends AppTestBase {

	@Test
	public void shareAppMsgReachesWeixinOnlyWhenItIsInstalled() {
		Application app = RuntimeEnvironment.getApplication();
		// A small 8×8 bitmap is enough for the thumbnail argument.
		Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		WeixinShareUtil.shareAppMsg(app, "My secret", "read it", bmp, true);
		waitForToast("分享需安装微信");
		assertNull(shadowOf(app).getNextStartedActivity());

		PackageInfo wx = new PackageInfo();
		wx.packageName = IWXAPI.WX_PACKAGE;
		// Only the package name is set, which is enough for the install check to pass.
		shadowOf(app.getPackageManager()).installPackage(wx);
		WeixinShareUtil.shareAppMsg(app, "My secret", "read it", bmp, false);
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(IWXAPI.ACTION_SEND_MESSAGE, sent.getAction());
		assertEquals(IWXAPI.WX_PACKAGE, sent.getPackage());
		assertEquals(WeixinShareUtil.APP_ID, sent.getStringExtra(IWXAPI.EXTRA_APP_ID));
		assertEquals("My secret", sent.getStringExtra("title"));
		assertEquals("read it", sent.getStringExtra("description"));
		// Passing false as the last argument selects the session scene.
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.getIntExtra("scene", -1));
		assertTrue(sent.getStringExtra("transaction").startsWith("appdata"));
	}
}
