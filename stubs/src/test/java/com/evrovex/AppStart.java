// Stand-in for the phone that hosts the app (the start command): see the class comment below.
package com.evrovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.secret.activity.LauncherActivity;
import com.evrovex.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Stand-in for the phone that hosts the app: starts the backend stand-in on 127.0.0.1, then LauncherActivity
 * under Robolectric, and follows each screen it opens, saving a PNG of it under target/screens/ and printing
 * its texts. Run with `mvn test -Dtest=AppStart`; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void run() throws Exception {
		System.setProperty("secret.server.host", "127.0.0.1");
		BackendServer server = new BackendServer(BackendServer.DEFAULT_PORT);
		server.start();
		try {
			File dir = new File("target/screens");
			dir.mkdirs();
			Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			for (int i = 0; activity != null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				View root = activity.getWindow().getDecorView();
				File png = new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png");
				Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new android.graphics.Canvas(bmp));
				try (FileOutputStream out = new FileOutputStream(png)) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("== " + activity.getClass().getSimpleName() + " -> " + png);
				printTexts(root);
				Intent next = shadowOf(activity).getNextStartedActivity();
				activity = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("   " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
