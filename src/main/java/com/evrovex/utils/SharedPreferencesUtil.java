/*
 * Wraps one private SharedPreferences file, "leku_sp", with typed get and save helpers and names
 * the keys the app stores there. Every helper looks the file up again through the application
 * instance, so it works from anywhere once the application exists, and each save commits
 * synchronously.
 */
package com.evrovex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovex.secret.LekuApplication;

/**
 * SharedPreferences操作封装类
 *
 */
public class SharedPreferencesUtil {
	
	private static final String SP_NAME = "leku_sp";

	/** 是否上传联系人  **/
	public static final String KEY_UPLOAD_CONTACTS = "upload_contact";
	
	/**
	 * 用户id键值
	 */
	public static final String KEY_USER_ID = "user_id";
	
	/**
	 * 秘密开始记录键值
	 */
	public static final String KEY_SECRET_START_ID = "secret_start_id";
	/**
	 * 问答开始记录键值
	 */
	public static final String KEY_PROBLEM_START_ID = "problem_start_id";
	/**
	 * 密码键值
	 */
	public static final String KEY_USER_PWD = "user_pwd";
	/**
	 * 手机号码键值
	 */
	public static final String KEY_USER_PHONE = "user_phone";
	/**
	 * 注册日期键值
	 */
	public static final String KEY_USER_DATE = "user_date";
	/**
	 * 地理位置键值
	 */
	public static final String KEY_USER_LOCATION = "user_location";
	/**
	 * 用户令牌键值
	 */
	public static final String KEY_USER_TOKEN = "session_key";
	/**
	 * 好友数目
	 */
	public static final String KEY_USER_FRIENDS = "user_friends";
	
	/**
	 * 获得SharedPreferences
	 * @return SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences() {
		Context context = LekuApplication.getApplicationInstance();
		// MODE_PRIVATE keeps the file readable only by this app.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp;
	}
	
	/**
	 * 获取int型数据
	 * @param key 键值
	 * @param defVal 默认值
	 * @return int型数据
	 */
	public static int getIntVal(String key, int defVal) {
		SharedPreferences sp = getSharedPreferences();
		// Returns defVal only when the key is absent; a value of another type stored under the
		// same key makes getInt throw ClassCastException, so each key must keep one type.
		int val = sp.getInt(key, defVal);
		return val;
	}
	
	/**
	 * 保存int型数据
	 * @param key 键值
	 * @param value 值
	 */
	public static void saveIntVal(String key, int value) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		// commit writes on the calling thread and returns whether it succeeded; that result is
		// ignored here.
		editor.commit();
	}
	
	/**
	 * 获取long型数据
	 * @param key 键值
	 * @param defVal 默认值
	 * @return long型数据
	 */
	public static long getLongVal(String key, long defVal) {
		SharedPreferences sp = getSharedPreferences();
		long val = sp.getLong(key, defVal);
		return val;
	}
	
	/**
	 * 保存long型数据
	 * @param key 键值
	 * @param value 值
	 */
	public static void saveLongVal(String key, long value) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * 获取String型数据
	 * @param key 键值
	 * @param defVal 默认值
	 * @return String型数据
	 */
	public static String getStringVal(String key, String defVal) {
		SharedPreferences sp = getSharedPreferences();
		// null is an accepted default here, and a missing key returns the default unchanged.
		String val = sp.getString(key, defVal);
		return val;
	}
	
	/**
	 * 保存String型数据
	 * @param key 键值
	 * @param value 值
	 */
	public static void saveStringVal(String key, String value) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// Saving null through putString removes the key, so a later getStringVal returns its
		// default.
		editor.commit();
	}
}
