/*
 * Stand-in for the Weibo SDK (posting a status): no Weibo server here, so each call answers its listener
 * with the status JSON built from its input ("text", "uid", "created_at" millis, "geo" when lat and lon
 * are given, "pic" with the image's width and height for an upload), and refuses an invalid token
 * through onWeiboException.
 */
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

	private Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/** 发布一条文字微博 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		upload(content, null, lat, lon, listener);
	}

	/** 发布一条带图片的微博 (bitmap 为 null 时只发文字) */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			listener.onWeiboException(new WeiboException("invalid access token"));
			return;
		}
		// Answered at once on the caller's thread; the SDK answers later, after an HTTP request.
		try {
			JSONObject status = new JSONObject();
			status.put("text", content);
			status.put("uid", mAccessToken.getUid());
			// Millis here; Weibo's own status JSON gives created_at as a date string.
			status.put("created_at", System.currentTimeMillis());
			if (lat != null && lon != null) {
				status.put("geo", new JSONObject().put("lat", lat).put("lon", lon));
			}
			if (bitmap != null) {
				status.put("pic", new JSONObject().put("width", bitmap.getWidth()).put("height", bitmap.getHeight()));
			}
			listener.onComplete(status.toString());
		} catch (JSONException e) {
			listener.onWeiboException(new WeiboException(e.getMessage()));
		}
	}
}
