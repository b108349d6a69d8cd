/*
 * Posts a reminder notification that opens MainActivity through a launcher-style intent when
 * tapped. It uses Notification.Builder above API 11 and a bare Notification otherwise. The manager
 * and the last notification sit in static fields that each call overwrites.
 */
package com.quavalia.mobileoffice.alarmCall;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationUtil {

	private static NotificationManager mNotificationManager;
	private static Notification notification;

	//推送提醒
	@SuppressLint("NewApi")
	public static void createNotif(Context context, int imgID, String tickerText, String title, String content, int id, long time) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(context, "com.quavalia.mobileoffice.MainActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setAction(Intent.ACTION_MAIN);
		// id serves as both the request code and the notification id, so reminders with different
		// ids keep separate tap intents and separate notifications.
		PendingIntent pendingIntent =
			PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotificationManager =
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder mBuilder = new Notification.Builder(context);

			mBuilder.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pendingIntent)
					.setTicker(tickerText)
					.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_DEFAULT)
					.setOngoing(false)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(imgID);

			notification = mBuilder.build();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// Each plain assignment replaces the whole flags value, so after these two lines only
			// FLAG_AUTO_CANCEL is set, and tapping removes the notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			notification = new Notification();
			notification.icon = imgID;
			notification.tickerText = tickerText;
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}

		mNotificationManager.notify(id, notification);
	}

}
