/*
 * Saves a Weibo OAuth2 token to the private SharedPreferences file "weibo_token" and rebuilds one
 * from it. Both methods must use the same file and the same four keys, since the reader copies
 * each saved value back into a fresh token field by field.
 */
package com.evrovex.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博 Token 的保存与读取(SharedPreferences)
 */
public class WeiboTokenKeeper {

	private static final String PREFERENCES_NAME = "weibo_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";

	/**
	 * 保存 Token
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit writes all four values in one edit and blocks until they are stored, so a read
		// right after sees them.
		pref.edit().putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_IN, token.getExpiresTime())
				.putString(KEY_REFRESH_TOKEN, token.getRefreshToken())
				.commit();
	}

	/**
	 * 读取 Token，没有保存时返回空 Token(不为null)
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A new token is built on every call; nothing is cached between reads.
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
		return token;
	}
}
