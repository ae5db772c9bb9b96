/*
 * Stand-in for the WeChat open SDK: the request that sends a message to a chat or to Moments. No WeChat
 * here; IWXAPI.sendReq hands its fields to the WeChat app as extras ("transaction", "scene", then the
 * message's).
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {

	public static class Req {

		/** 发送到聊天会话 */
		public static final int WXSceneSession = 0;
		/** 发送到朋友圈 */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		void toBundle(Bundle b) {
			b.putString("transaction", transaction);
			b.putInt("scene", scene);
			message.toBundle(b);
		}
	}
}
