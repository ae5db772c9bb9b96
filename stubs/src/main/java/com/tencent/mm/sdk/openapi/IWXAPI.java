/*
 * Stand-in for the WeChat open SDK: no WeChat here. The app is looked for by its package, and a message is
 * handed to it by an Intent (action ACTION_SEND_MESSAGE in package WX_PACKAGE, new task) whose extras are
 * EXTRA_APP_ID and the request's fields (see SendMessageToWX.Req and the message objects).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	String WX_PACKAGE = "com.tencent.mm";
	String ACTION_SEND_MESSAGE = "com.tencent.mm.action.SEND_MESSAGE";
	String EXTRA_APP_ID = "app_id";

	/** 记下 appId, 之后的消息都带上它; 返回微信是否已安装 */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** 把消息交给微信; 微信未安装或无法打开时返回 false */
	boolean sendReq(SendMessageToWX.Req req);
}
