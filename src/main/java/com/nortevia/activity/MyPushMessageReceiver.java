/*
 * Each received broadcast increments a static counter and reposts a single notification, whose
 * text shows the running count. Tapping the notification opens PushMessageActivity with "isFresh"
 * set to "1".
 */
package com.nortevia.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a new task message (broadcast ACTION_MESSAGE), counts it and shows a notification that
 * opens the message list.
 */
public class MyPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.nortevia.action.PUSH_MESSAGE";
	private static final int NOTIFICATION_ID = 1;

	/** 未读的新消息数，PushMessageActivity 退出时清零 */
	public static int mNewNum;

	@Override
	public void onReceive(Context context, Intent intent) {
		mNewNum++;
		Intent open = new Intent(context, PushMessageActivity.class);
		open.putExtra("isFresh", "1");
		// NEW_TASK is needed because the activity is started from a receiver context rather than
		// from an activity; CLEAR_TOP reuses an open PushMessageActivity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With the fixed request code 0, FLAG_UPDATE_CURRENT replaces the extras of any earlier
		// pending intent instead of creating a second one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.simple_notification_icon)
				.setContentTitle("任务消息")
				.setContentText("您有" + mNewNum + "条新消息")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFICATION_ID, notification);
	}
}
