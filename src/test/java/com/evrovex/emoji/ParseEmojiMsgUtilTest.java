/*
 * Round-trips every face name through ParseEmojiMsgUtil.convertToMsg and EmojiParser.parseEmoji,
 * then checks that getExpressionString puts an image span of the matching resource on each known
 * face. The typed text holds one plain character, every face, one repeated face and one unknown
 * bracket token.
 */
package com.evrovex.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.evrovex.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ParseEmojiMsgUtilTest extends AppTestBase {

	@Test
	public void everyFaceGoesToItsOwnUnicodeAndBackAndShowsAsItsImage() {
		Context c = RuntimeEnvironment.getApplication();
		String typed = "早" + String.join("", EmojiParser.FACE_NAMES) + "[微笑][不存在]";
		String sent = ParseEmojiMsgUtil.convertToMsg(typed, c);
		assertEquals("早", sent.substring(0, 1));
		assertFalse(sent.replace("[不存在]", "").contains("["));
		// Expected length: one plain char, two chars for each known face including the repeat, and
		// the unknown token kept whole; with N faces that is 1 + 2N + 2 + 5.
		assertEquals(1 + 2 * EmojiParser.FACE_NAMES.length + 2 + "[不存在]".length(), sent.length());
		assertEquals(typed, EmojiParser.getInstance(c).parseEmoji(sent));

		SpannableString shown = ParseEmojiMsgUtil.getExpressionString(c, typed);
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		// One span per face plus the repeat and none for the unknown token; each span's range in
		// typed maps back to the face whose FACE_RES id drew it.
		assertEquals(EmojiParser.FACE_NAMES.length + 1, spans.length);
		for (ImageSpan span : spans) {
			String token = typed.substring(shown.getSpanStart(span), shown.getSpanEnd(span));
			int i = java.util.Arrays.asList(EmojiParser.FACE_NAMES).indexOf(token);
			assertEquals(EmojiParser.FACE_RES[i], shadowOf(span.getDrawable()).getCreatedFromResId());
		}
	}
}
