/*
 * Builds and posts status-bar notifications for incoming chat messages and removes them again.
 * showNewMessageNotification reads userName, text and msgType from a JSON object, derives ticker,
 * title and body through three helper methods, builds the Notification with buildNotification and
 * posts it under NOTIFY_ID_PUSHCONTENT, so a newer message replaces the earlier notification
 * instead of stacking. The singleton holds the context taken from IMAppManager on the first
 * getInstance call. forceCancelNotification clears both notification IDs this code uses.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.quavalia.mobileoffice.R;
import com.yuntongxun.ecsdk.ECMessage;

import org.json.JSONObject;

/**
 * @ClassName : IMNotificationManager
 * @Description : 类描述： 系统状态栏对话提示
 */
public class IMNotificationManager {

	/**
	 * 通知栏提醒消息类型
	 */
	public static final int NOTICE_MSG_TYPE = 1000;

	private Context mContext;
	/**
	 * Created lazily by the first getInstance call and then kept in this static field.
	 */
	private static IMNotificationManager notifyInstance = null;

	/**
	 * 私有构造方法,防止于外部初始化
	 */
	private IMNotificationManager(Context contex) {
		mContext = contex;
	}

	/**
	 * 获取公共实例对象
	 */
	public static IMNotificationManager getInstance() {
		if (notifyInstance == null) {
			notifyInstance = new IMNotificationManager(IMAppManager.getContext());
		}
		return notifyInstance;
	}

	/**
	 * Used both as the notification ID and as the PendingIntent request code; each new notify call
	 * with it replaces the previous notification.
	 */
	public static final int NOTIFY_ID_PUSHCONTENT = 35;

	/**
	 * 强制取消状态栏上的信息通知
	 */
	public final void forceCancelNotification() {
		// Cancels ID 0 first and then ID 35, so notifications posted under either ID are removed.
		cancel();
		NotificationManager notificationManager = (NotificationManager) IMAppManager.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null)
			notificationManager.cancel(NOTIFY_ID_PUSHCONTENT);
	}

	/**
	 * 从通知栏去除通知信息
	 */
	private void cancel() {
		NotificationManager nm = (NotificationManager) IMAppManager.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			nm.cancel(0);
	}

	/**
	 *
	 * @Method : showNewMessageNotification
	 * @Description : 描述：会话界面下创建通知状态栏通知
	 */
	@SuppressWarnings("deprecation")
	public void showNewMessageNotification(Context context, JSONObject object) {
		String fromUserName = object.optString("userName");
		String pushContent = object.optString("text");
		// optString yields "" and optInt yields 0 when a key is missing, so an object without
		// msgType is handled as type 0 below unless an earlier branch's ordinal is 0.
		int lastMsgType = object.optInt("msgType");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// ACTION_MAIN with the launcher category and RESET_TASK_IF_NEEDED makes a tap open
		// MainActivity the way a launcher start does.
		intent.setClassName(mContext, "com.quavalia.mobileoffice.MainActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent and refreshes
		// its intent on each call.
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, NOTIFY_ID_PUSHCONTENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification mNotification = null;
		String tickerText = "";
		// Fixed at 10, so getContentTitle always takes its greater-than-one branch and the title
		// is the app name, not the sender.
		int sessionUnreadCount = 10;
		String contentTitle = "";
		String contentText = "";
		tickerText = getTickerText(context, fromUserName, lastMsgType);
		contentTitle = getContentTitle(context, sessionUnreadCount, fromUserName);
		contentText = getContentText(context, pushContent, lastMsgType);
		mNotification = buildNotification(context, R.drawable.title_bar_logo,
				tickerText, contentTitle, contentText, null, mPendingIntent);
		// AUTO_CANCEL removes the notification when the user taps it.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFY_ID_PUSHCONTENT, mNotification);

	}

	/**
	 * 获取通知的 tickerText
	 */
	private String getTickerText(Context contex, String fromUserName,
								 int lastMsgType) {
		String tickerText;
		// Types are compared with ECMessage.Type ordinals, so the sender must put the ordinal in
		// msgType, e.g. TXT.ordinal() for a text message; checks run in order and the first match
		// wins.
		if (lastMsgType == ECMessage.Type.TXT.ordinal()) {
			tickerText = contex.getResources().getString(
					R.string.notification_fmt_one_txttype, fromUserName);
		} else if (lastMsgType == ECMessage.Type.IMAGE.ordinal()) {
			tickerText = contex.getResources().getString(
					R.string.notification_fmt_one_imgtype, fromUserName);
		} else if (lastMsgType == ECMessage.Type.VOICE.ordinal()) {
			tickerText = contex.getResources().getString(
					R.string.notification_fmt_one_voicetype, fromUserName);
		} else if (lastMsgType == ECMessage.Type.FILE.ordinal()) {
			tickerText = contex.getResources().getString(
					R.string.notification_fmt_one_filetype, fromUserName);

		} else if (lastMsgType == NOTICE_MSG_TYPE) {
			tickerText = contex.getResources().getString(
					R.string.str_system_message_group_notice);

		} else if (lastMsgType == 0) {
			tickerText = "你收到一条群组通知";

		} else if (lastMsgType >= 888888 && lastMsgType <= 888999) {
			tickerText = "你收到一条消息通知";

		} else {
			// Unrecognised types fall back to the app label from the package manager.
			tickerText = contex.getPackageManager()
					.getApplicationLabel(contex.getApplicationInfo())
					.toString();
		}

		return tickerText;
	}

	/**
	 * 获取通知的 contentTitle
	 */
	private String getContentTitle(Context context, int sessionUnreadCount,
								   String fromUserName) {
		String contentTitle;
		if (sessionUnreadCount > 1) {
			contentTitle = context.getString(R.string.app_name);
		} else {
			contentTitle = fromUserName;
		}
		return contentTitle;
	}

	/**
	 * 获取通知的 contentText
	 */
	private String getContentText(Context context, String pushContent,
								  int lastMsgType) {
		// Same dispatch as getTickerText, but only text messages show their own content; file,
		// voice and picture show a fixed resource label and other types show "未知".
		String contentText = pushContent;
		if (lastMsgType == ECMessage.Type.TXT.ordinal()) {
			contentText = pushContent;
		} else if (lastMsgType == ECMessage.Type.FILE.ordinal()) {
			contentText = context.getResources().getString(R.string.app_file);
		} else if (lastMsgType == ECMessage.Type.VOICE.ordinal()) {
			contentText = context.getResources().getString(R.string.app_voice);
		} else if (lastMsgType == ECMessage.Type.IMAGE.ordinal()) {
			contentText = context.getResources().getString(R.string.app_pic);
		} else if (lastMsgType == 0) {
			contentText = "群组通知";

		} else if (lastMsgType >= 888888 && lastMsgType <= 888999) {
			contentText = "消息通知";

		} else {
			contentText = "未知";
		}

		return contentText;
	}

	/**
	 * 构造通知栏通知
	 */

	@SuppressLint("NewApi")
	public static Notification buildNotification(Context context, int icon,
												 String tickerText, String contentTitle, String contentText,
												 Bitmap largeIcon, PendingIntent pendingIntent) {
		Notification notification = null;
		// Devices above Honeycomb use Notification.Builder; older ones fill the legacy public
		// fields, with the same green light blinking 300 ms on and 1000 ms off on both paths.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(context);

			builder.setLights(Color.GREEN, 300, 1000)
					// 可添加震动等其他属性
					/** 设置通知显示的图标 */
					.setSmallIcon(icon)
					/** 设置在status bar上显示的提示文字 */
					.setTicker(tickerText).
					/** 设置在通知栏显示的标题 */
			setContentTitle(contentTitle)
					/** 设置在通知栏显示的文字 */
					.setContentText(contentText)

					/** 通知栏事件 */
					.setContentIntent(pendingIntent);

			/** 设置通知栏显示的大图标 */
			if (largeIcon != null)
				builder.setLargeIcon(largeIcon);

			return notification = builder.getNotification();

		} else {
			notification = new Notification();
			notification.ledARGB = Color.GREEN;// 当指示灯亮时，显示为绿色
			notification.ledOnMS = 300;// 持续时间
			notification.ledOffMS = 1000;// 间隔时间
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 获得通知后，有通知灯或呼吸灯的显示
			notification.icon = icon;
			notification.tickerText = tickerText;
			notification.setLatestEventInfo(context, contentTitle, contentText,
					pendingIntent);
			return notification;
		}
	}
}
