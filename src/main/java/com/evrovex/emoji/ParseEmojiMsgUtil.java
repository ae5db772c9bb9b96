/*
 * Converts between the bracketed face names typed in the edit box and the code points sent to the
 * server, and renders bracketed names as images for display, all through EmojiParser's tables.
 * convertToMsg is the inverse of EmojiParser.parseEmoji.
 */
package com.evrovex.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * 表情消息转换：发送前 "[名称]" 转 Unicode，显示时 "[名称]" 显示为图片
 */
public class ParseEmojiMsgUtil {

	/** 表情图片的边长(dp) */
	private static final int FACE_SIZE = 20;

	/**
	 * 把编辑框中的 "[名称]" 换成表情的 Unicode 字符，得到发给服务器的文本
	 */
	public static String convertToMsg(CharSequence text, Context context) {
		String msg = text.toString();
		for (int i = 0; i < EmojiParser.FACE_NAMES.length; i++) {
			msg = msg.replace(EmojiParser.FACE_NAMES[i], EmojiParser.getUnicode(i));
		}
		return msg;
	}

	/**
	 * 文本中的每个 "[名称]" 显示为对应的表情图片
	 */
	public static SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str);
		// Converts dp to pixels, so at density 2.0 a face is 40 by 40 px.
		int size = (int) (FACE_SIZE * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < EmojiParser.FACE_NAMES.length; i++) {
			String name = EmojiParser.FACE_NAMES[i];
			// Each search resumes after the previous match, so "[微笑]x[微笑]" gets spans at 0 and 5,
			// because the name is 4 chars long.
			for (int start = str.indexOf(name); start >= 0; start = str.indexOf(name, start + name.length())) {
				// Each match gets its own drawable and span.
				Drawable drawable = context.getResources().getDrawable(EmojiParser.FACE_RES[i]);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
