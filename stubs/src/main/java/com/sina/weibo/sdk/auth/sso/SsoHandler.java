/*
 * Stand-in for the Weibo SDK (single sign-on): starts the Weibo app's authorisation screen for a result
 * (action ACTION_AUTHORIZE in package WEIBO_PACKAGE, the app key, redirect URL and scope as extras) and
 * turns that result into the listener's callbacks. No Weibo server here.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String ACTION_AUTHORIZE = "com.sina.weibo.action.AUTHORIZE";
	public static final String EXTRA_APP_KEY = "app_key";
	public static final String EXTRA_REDIRECT_URL = "redirect_url";
	public static final String EXTRA_SCOPE = "scope";
	public static final int REQUEST_CODE_SSO_AUTH = 3201;

	private Activity mActivity;
	private WeiboAuth mWeiboAuth;
	private WeiboAuthListener mAuthListener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		mActivity = activity;
		mWeiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		mAuthListener = listener;
		Intent intent = new Intent(ACTION_AUTHORIZE);
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra(EXTRA_APP_KEY, mWeiboAuth.getAppKey());
		intent.putExtra(EXTRA_REDIRECT_URL, mWeiboAuth.getRedirectUrl());
		intent.putExtra(EXTRA_SCOPE, mWeiboAuth.getScope());
		try {
			if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
				throw new ActivityNotFoundException();
			}
			mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
		} catch (ActivityNotFoundException e) {
			listener.onWeiboException(new WeiboException("Weibo app not installed"));
		}
	}

	/** Hands the Weibo app's result (from Activity.onActivityResult) to the listener given to authorize. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null) {
			return;
		}
		Bundle values = data == null ? null : data.getExtras();
		// Extras reach onComplete unchecked here; the SDK first looks for an error in them.
		if (resultCode == Activity.RESULT_OK && values != null) {
			mAuthListener.onComplete(values);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mAuthListener.onCancel();
		} else {
			mAuthListener.onWeiboException(new WeiboException("authorization failed, result " + resultCode));
		}
	}
}
