/*
 * Stand-in for the WeChat open SDK: makes the IWXAPI that looks for the WeChat app by its package and hands
 * messages to it by an Intent. No WeChat here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {

		private Context mContext;
		private String mAppId;

		WXApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/** 已安装的微信都能接收这里发出的消息 */
		@Override
		public boolean isWXAppSupportAPI() {
			// Any installed WeChat passes here; the SDK also checks its supported API level.
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			// No req.checkArgs() here; the SDK's sendReq returns false when it fails.
			Bundle extras = new Bundle();
			extras.putString(EXTRA_APP_ID, mAppId);
			req.toBundle(extras);
			Intent intent = new Intent(ACTION_SEND_MESSAGE);
			intent.setPackage(WX_PACKAGE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(extras);
			try {
				mContext.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}
	}
}
