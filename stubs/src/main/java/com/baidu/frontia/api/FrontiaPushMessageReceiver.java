/*
 * Stand-in for the Baidu push (Frontia) SDK: no push service here. The push service reaches the app by
 * broadcasts (one action per kind of callback, the values as extras); this receiver turns each broadcast
 * into the callback its subclass overrides. The constants below name the actions and extras.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Turns each incoming broadcast into one abstract callback, chosen by its action: a pass-through
 * message calls onMessage, a notification click calls onNotificationClicked, and ACTION_RECEIVE is
 * routed by its EXTRA_METHOD extra to onBind, onUnbind, onSetTags, onDelTags or onListTags. The
 * error code is read as an int that falls back to 0 when the extra is absent. A broadcast with any
 * other action, or a RECEIVE carrying an unknown method, calls nothing.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	/** 透传消息: EXTRA_MESSAGE, EXTRA_CUSTOM_CONTENT */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 通知点击: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_CONTENT, EXTRA_CUSTOM_CONTENT */
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	/** 接口调用结果: EXTRA_METHOD, EXTRA_ERROR_CODE (int) 及各方法的返回值 */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAILED_TAGS = "failed_tags";
	public static final String EXTRA_TAGS = "tags";

	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LIST_TAGS = "method_listtags";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_NOTIFICATION_TITLE),
					intent.getStringExtra(EXTRA_NOTIFICATION_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
			if (METHOD_BIND.equals(method)) {
				onBind(context, errorCode, intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if (METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
						intent.getStringArrayListExtra(EXTRA_FAILED_TAGS), requestId);
			} else if (METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_SUCCESS_TAGS),
						intent.getStringArrayListExtra(EXTRA_FAILED_TAGS), requestId);
			} else if (METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, errorCode, intent.getStringArrayListExtra(EXTRA_TAGS), requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
