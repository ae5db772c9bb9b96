/*
 * Stand-in for the Weibo SDK (sign-in): the access token an authorisation returns. It is valid while
 * it is present and its expiry time has not passed. No Weibo server here.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String mToken = "";
	private String mUid = "";
	private String mRefreshToken = "";
	/** 过期时间, 毫秒 */
	private long mExpiresTime;

	/**
	 * From an authorisation answer: "access_token", "uid", "refresh_token", and "expires_in" in seconds
	 * from now (a number or its text).
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values == null) {
			return token;
		}
		token.setToken(values.getString("access_token"));
		token.setUid(values.getString("uid"));
		token.setRefreshToken(values.getString("refresh_token"));
		Object expiresIn = values.get("expires_in");
		try {
			long seconds = expiresIn == null ? 0 : Long.parseLong(expiresIn.toString().trim());
			token.setExpiresTime(System.currentTimeMillis() + seconds * 1000);
		} catch (NumberFormatException e) {
			token.setExpiresTime(0);
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}
}
