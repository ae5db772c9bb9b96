/*
 * Keeps three parallel tables, so index i names the same face as a bracketed name, a code point
 * and a drawable. It also turns server text back into bracketed names. Adding a face needs one
 * entry in each array at the same index.
 */
package com.evrovex.emoji;

import android.content.Context;

import com.evrovex.secret.R;

/**
 * 表情表：编辑框中的 "[名称]" 、发给服务器的 Unicode 字符、显示用的图片一一对应
 */
public class EmojiParser {

	public static final String[] FACE_NAMES = { "[微笑]", "[大笑]", "[眨眼]", "[色]", "[害羞]", "[流泪]", "[生气]", "[惊讶]" };
	public static final int[] FACE_CODES = { 0x1F60A, 0x1F604, 0x1F609, 0x1F60D, 0x1F633, 0x1F622, 0x1F620, 0x1F632 };
	public static final int[] FACE_RES = { R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
			R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8 };

	private static EmojiParser instance;

	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	/** 第 i 个表情的 Unicode 字符 */
	public static String getUnicode(int i) {
		// Each code is above 0xFFFF, so toChars gives a surrogate pair and the string is two chars
		// long.
		return new String(Character.toChars(FACE_CODES[i]));
	}

	/**
	 * 把服务器消息中的表情 Unicode 字符换回 "[名称]"
	 */
	public String parseEmoji(String msg) {
		for (int i = 0; i < FACE_NAMES.length; i++) {
			// Every occurrence is replaced, face by face in table order.
			msg = msg.replace(getUnicode(i), FACE_NAMES[i]);
		}
		return msg;
	}
}
