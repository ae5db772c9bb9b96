/*
 * Posts a status-bar notification that opens LauncherActivity when tapped. notifiy builds the
 * launch intent, setPendingIntent wraps it, and sendNotification fills the single Notification
 * object kept by the singleton and posts it. Because every call reuses that object and the fixed
 * NOTIFICATION_ID, each new message replaces the previous one.
 */
package com.evrovex.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evrovex.secret.R;
import com.evrovex.secret.activity.LauncherActivity;

import org.json.JSONObject;

/**
 * notification管理
 */
public class NotificationEngine {
	private Context m_Context;
	private Intent m_Intent;
	private PendingIntent m_PendingItent;
	private NotificationManager m_NotificationManager;
	private Notification m_Notification;
	private static NotificationEngine instance;
	private JSONObject jobject;
	
	// 通知ID
	public static final int NOTIFICATION_ID = 1357;

	private NotificationEngine(Context context) {
		m_Context = context;
		// 获得NotificationManager实例
		m_NotificationManager = (NotificationManager) m_Context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		m_Notification = new Notification();
	}

	public static NotificationEngine getInstance(Context context) {
		if (instance == null)
			instance = new NotificationEngine(context);
		return instance;
	}

	/**
	 * 设置Notification的Intent
	 */
	public void setPendingIntent(Intent mIntent) {
		// The caller's Intent is changed in place; request code 0 with FLAG_UPDATE_CURRENT makes
		// repeated calls reuse one PendingIntent and update its extras.
		m_Intent = mIntent;
		m_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		m_PendingItent = PendingIntent.getActivity(m_Context, 0, m_Intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void notifiy(String jsonMsg) {
		/**** 运行通知 ****/
		Intent i = new Intent();
		i.setClass(m_Context, LauncherActivity.class);
		setPendingIntent(i);

		// The message is shown both as ticker text and as the body, under an empty title.
		sendNotification(R.drawable.ic_launcher, jsonMsg, "", jsonMsg, NOTIFICATION_ID);
	}

	/**
	 * @return void
	 * @Description: 发送通知
	 */
	@SuppressWarnings("deprecation")
	public void sendNotification(int iconId, String tickerText, String title,
			String message, int Notification_ID) {
		// 自定义的图标和tickerText
		if (iconId != 0)
			m_Notification.icon = iconId;

		m_Notification.tickerText = tickerText;

		// 使用声音作为默认通知方式
		m_Notification.defaults = Notification.DEFAULT_SOUND;

		// 使用灯光作为默认通知方式
		m_Notification.defaults |= Notification.DEFAULT_LIGHTS;

		// flags：默认情况下，设置该值为FLAG_AUTO_CANCEL，
		// 当用户点击这个消息后，通知栏会自动清除。
		// 如果想要始终显示通知栏的某个消息，则设置该值为FLAG_ONGOING_EVENT。
		m_Notification.flags = m_Notification.FLAG_AUTO_CANCEL;

		// Attaches the pending intent from the latest setPendingIntent call, so that call must
		// come first; an iconId of 0 leaves the icon from an earlier send in place.
		m_Notification.setLatestEventInfo(m_Context, title, message,
				m_PendingItent);
		// Notification_ID是根据需求来指定的
		m_NotificationManager.notify(Notification_ID, m_Notification);
	}

	/**
	 * 净化指定的消息
	 */
	public void cleanNotification(int Notification_ID) {
		m_NotificationManager.cancel(Notification_ID);
	}

	/**
	 * 净化所有通知消息
	 */
	public void ckeanAllNotification() {
		m_NotificationManager.cancelAll();
	}


}
