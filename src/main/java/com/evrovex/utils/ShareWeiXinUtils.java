/*
 * Builds WeChat share messages and sends them through the API object from WeixinShareUtil: text
 * goes to a chat session, and a web page goes to the timeline. Both paths end in sendReq, which
 * sends only when WeChat is installed and supports the API, and otherwise just shows a toast.
 */
package com.evrovex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.evrovex.share.WeixinShareUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享: 文字发给好友, 网页分享到朋友圈
 */
public class ShareWeiXinUtils {

	private Context mContext;

	public ShareWeiXinUtils(Context context) {
		mContext = context;
	}

	/**
	 * 发送文字到微信好友会话
	 * @param text 分享的内容
	 */
	public void sendTextWeXin(String text) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		sendReq("text", msg, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 分享网页到朋友圈
	 * @param title 标题
	 * @param content 描述
	 * @param url 网页地址
	 * @param viaUrl 来源地址 (网页消息只带一个地址, 即 url)
	 * @param bmp 缩略图, 可为 null
	 */
	public void shareWeiXinFreind(String title, String content, String url, String viaUrl, Bitmap bmp) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = content;
		// Without a bitmap the message is sent with no thumbnail.
		if (bmp != null) {
			msg.setThumbImage(bmp);
		}

		sendReq("webpage", msg, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendReq(String type, WXMediaMessage msg, int scene) {
		IWXAPI api = WeixinShareUtil.getIWXApi(mContext);
		// 未安装微信时只提示, 不发送
		if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
			Toast.makeText(mContext, "分享需安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is the type followed by the current time in milliseconds; two sends of one type
		// within the same millisecond get the same tag.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
