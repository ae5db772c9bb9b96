/*
 * Stand-in for the Weibo SDK (sign-in): the outcome of an authorisation. No Weibo server here.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** values: the Weibo app's answer ("access_token", "expires_in", "uid", "refresh_token") */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
