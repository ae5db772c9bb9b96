/*
 * Writes the push-bind flag under KEY_BIND to the preferences from SharedPreferencesUtil,
 * committing synchronously.
 */
package com.evrovex.utils;

import android.content.Context;

/**
 * 通用工具类
 */
public class Util {

	/** 推送是否已绑定键值 */
	public static final String KEY_BIND = "push_bind";

	/**
	 * 保存推送绑定状态
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferencesUtil.getSharedPreferences().edit().putBoolean(KEY_BIND, flag).commit();
	}
}
