/*
 * Shares an app-data message to WeChat, either to a chat or to the timeline, using one bitmap both
 * as the thumbnail and as the attached file data. Each call creates and registers a fresh API
 * object. It first checks that WeChat is installed and supports the API, and otherwise shows a
 * toast and returns.
 */
package com.evrovex.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WeixinShareUtil {

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	
	public static IWXAPI getIWXApi(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);  
		api.registerApp(APP_ID);
		return api;
	}
	
	public static void shareAppMsg(Context context, String title, String content, Bitmap bmp, boolean isTimelineCb) {  
		IWXAPI api = getIWXApi(context);
		if (!isWXAppSupport(api)) {
			Toast.makeText(context, "分享需安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.fileData = WeixinUtil.bmpToByteArray(bmp, false);
		appdata.extInfo = "http://www.shareapp.example";
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(bmp);
		msg.title = title;
		msg.description = content;
		msg.mediaObject = appdata;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Builds the transaction id from the type plus the current milliseconds: "appdata" at 1234
		// ms gives "appdata1234". A null type gives only the digits.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		
		api.sendReq(req);
	}
	
	private static boolean isWXAppSupport(IWXAPI api) {
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}
	
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}	
}
