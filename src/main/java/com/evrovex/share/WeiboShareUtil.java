package com.evrovex.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * 分享到微博帮助类
 */
public class WeiboShareUtil {

	/**判断微博 Token 是否有效
	 * @param context
	 * @return
	 */
	public static Boolean isTokenValid(Context context) {
		// Reads the token saved by WeiboAuthActivity after a successful authorization.
		Oauth2AccessToken mAccessToken = WeiboTokenKeeper.readAccessToken(context);
		return mAccessToken.isSessionValid();
	}
	
	/**
	 * A new API object is built from the stored token on each call, with no validity check. Call
	 * isTokenValid first.
	 */
	public static StatusesAPI getStatusesApi(Context context) {
		Oauth2AccessToken mAccessToken = WeiboTokenKeeper.readAccessToken(context);
		StatusesAPI mStatusesAPI = new StatusesAPI(mAccessToken); 
		return mStatusesAPI;
	}
	
	/**
	 * 分享纯文字到微博
	 * @param context
	 * @param text  分享的内容
	 * @param listener 执行后的回调接口
	 */
	public static void sendText(Context context, String text, RequestListener listener) {
		StatusesAPI mStatusesAPI = getStatusesApi(context);
		// The request is asynchronous, and its outcome arrives in listener.
		mStatusesAPI.update(text, null, null, listener);
	}   
	
	/**
	 * 分享文字和图片消息到微博
	 * @param context
	 * @param text  分享的内容
	 * @param bmp  包含的图片
	 * @param listener 执行后的回调接口
	 */
	public static void sendTextAndImgMsg(Context context, String text, Bitmap bmp, RequestListener listener) {
		StatusesAPI mStatusesAPI = getStatusesApi(context);
		mStatusesAPI.upload(text, bmp, null, null, listener);
	}
}
