/*
 * Stand-in for the Umeng analytics SDK: no analytics server here, so each event is written to the log
 * (tag "MobclickAgent") with the app it came from.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId + " from " + context.getPackageName());
	}
}
