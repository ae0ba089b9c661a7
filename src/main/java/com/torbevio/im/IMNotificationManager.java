/*
 * Shows a notification-bar entry for an incoming message, one slot per session. The notification
 * id is the hash of the session id, so a newer message in the same session replaces the older
 * entry. One instance is kept for the application context and rebuilt when a different one
 * arrives. Tapping the entry opens the app's launch activity.
 */
package com.torbevio.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;

/**
 * 新消息的通知栏提示，每个会话一条
 */
public class IMNotificationManager {

	private static final String CHANNEL_ID = "im_message";
	private static IMNotificationManager instance;

	private final Context context;
	private final NotificationManager manager;

	private IMNotificationManager(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized IMNotificationManager getInstances(Context context) {
		Context appContext = context.getApplicationContext();
		// Stores the application context, not the caller's, so passing an activity does not keep
		// that activity referenced.
		if (instance == null || instance.context != appContext) {
			instance = new IMNotificationManager(appContext);
		}
		return instance;
	}

	void notify(MessageEntity msg) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later needs a channel; creating it again with the same id does not add
			// a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		// Uses the app icon, or a system chat icon when the app has none set (0).
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(msg.getFromName())
				.setContentText(IMMessageUtil.getMsgOverview(msg))
				.setWhen(msg.getTime())
				.setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// FLAG_UPDATE_CURRENT refreshes an existing intent with this one; FLAG_IMMUTABLE keeps
			// the intent from being changed by whoever fires it.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(IMMessageUtil.getSessionId(msg).hashCode(), builder.build());
	}

	public void cancelAll() {
		manager.cancelAll();
	}
}
