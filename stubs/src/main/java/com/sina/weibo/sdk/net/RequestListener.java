/*
 * Stand-in for the Weibo SDK: the answer to an open-API request. No Weibo server here.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	/** response: the status as JSON */
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
