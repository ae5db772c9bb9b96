/*
 * Stand-in for the Weibo SDK (sign-in): holds what an authorisation asks for (app key, redirect URL,
 * scope); SsoHandler hands them to the Weibo app. No Weibo server here.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private String mAppKey;
	private String mRedirectUrl;
	private String mScope;

	/**
	 * Context ignored here; the SDK uses it for web sign-in.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}

	public String getAppKey() {
		return mAppKey;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	public String getScope() {
		return mScope;
	}
}
