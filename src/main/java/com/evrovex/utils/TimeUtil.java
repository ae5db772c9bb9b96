/*
 * Turns a past timestamp into a relative phrase by whole-unit division: 3h 20m ago gives "3小时前",
 * 25h gives "1天前", and a future time gives "刚刚".
 */
package com.evrovex.utils;

import android.content.Context;

/**
 * 时间工具类
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 距今多久：刚刚 / N分钟前 / N小时前 / N天前
	 */
	public static String computeHowLongAgo(Context context, long time) {
		long ago = System.currentTimeMillis() - time;
		if (ago < MINUTE) {
			return "刚刚";
		} else if (ago < HOUR) {
			return ago / MINUTE + "分钟前";
		} else if (ago < DAY) {
			return ago / HOUR + "小时前";
		}
		return ago / DAY + "天前";
	}
}
