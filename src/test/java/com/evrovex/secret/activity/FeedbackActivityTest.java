/*
 * Checks that the feedback screen sends trimmed text for the signed-in account, silently ignores
 * whitespace-only input (no toast at all), and empties the field once the server accepts a
 * message.
 */
package com.evrovex.secret.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.evrovex.AppTestBase;
import com.evrovex.secret.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class FeedbackActivityTest extends AppTestBase {

	@Test
	public void feedbackIsSentWithTheStoredSessionAndBlankTextIsNot() {
		signedIn("13800000009", "111111");
		FeedbackActivity feedback = start(FeedbackActivity.class);
		type(feedback, R.id.feedback_edit, "   ");
		click(feedback, R.id.send_btn);
		assertNull(ShadowToast.getTextOfLatestToast());
		// The surrounding spaces are trimmed before sending, so the server records the bare text
		// checked below.
		type(feedback, R.id.feedback_edit, "  请加夜间模式 ");
		click(feedback, R.id.send_btn);
		waitForToast("你的宝贵意见我们会跟进和处理的, 多谢支持。");
		// The blank send would have reached the server first on the same connection.
		assertEquals(Collections.singletonList("请加夜间模式"), server.getFeedbacks());
		assertEquals("", ((TextView) feedback.findViewById(R.id.feedback_edit)).getText().toString());
	}
}
