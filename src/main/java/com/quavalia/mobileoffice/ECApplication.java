/*
 * Sets up process-wide state when the app starts. onCreate stores the application, its context and
 * the alarm and activity services in static fields, and starts image loading and the IM app
 * manager. It then initialises the NIM client with a login from LoginHelper and the options built
 * by options(), registers the custom attachment parser, and registers for MiPush. options()
 * combines status-bar notification settings, a storage root and the mix-push config from
 * buildMixPushConfig().
 */
package com.quavalia.mobileoffice;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.quavalia.mobileoffice.plugin.imManager.IMAppManager;
import com.quavalia.mobileoffice.plugin.nim.extension.CustomAttachParser;
import com.quavalia.mobileoffice.plugin.nim.service.LoginHelper;
import com.quavalia.mobileoffice.util.ImageLoadUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MsgService;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;

public class ECApplication extends Application {
	private static ECApplication instance;
	public static Context mContext;
	public static ActivityManager manager = null;
	/** 是否显示推送的消息通知；默认显示 */
	public static boolean isShowNotification = true;
	public static AlarmManager alarm = null;

	/**
	 * Returns the instance assigned in onCreate, so it is null until the application has been
	 * created.
	 */
	public static ECApplication getInstance() {
		
		if (instance == null) {

		}
		return instance;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// The static instance and context are assigned first, so they are already set when the
		// helpers and SDK calls below run.
		instance = this;
		mContext = getApplicationContext();
		ECApplication.alarm = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
		manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ImageLoadUtil.initImageLoad(getApplicationContext());
		IMAppManager.setContext(instance);

		// The client is initialised before getService is used on the next line; the parser
		// registration depends on that order.
		NIMClient.init(mContext, loginInfo(), options());
		NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());

		// 初始化推送
		MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	/**
	 * Builds a fresh options object on each call.
	 */
	private SDKOptions options() {
		SDKOptions options = new SDKOptions();
		// 如果将新消息通知提醒托管给SDK完成，需要添加以下配置。否则无需设置。
		StatusBarNotificationConfig config = new StatusBarNotificationConfig();
		config.notificationEntrance = MainActivity.class; // 点击通知栏跳转到该Activity
		config.notificationSmallIconId = R.drawable.icon;
		// 呼吸灯配置
		config.notificationFolded = true;
		config.titleOnlyShowAppName = true;
		// Green LED, on for 1000 ms and off for 1500 ms, a 2.5 s cycle.
		config.ledARGB = Color.GREEN;
		config.ledOnMs = 1000;
		config.ledOffMs = 1500;
		config.vibrate = true;
		options.statusBarNotificationConfig = config;
		options.appKey = "YOUR_NIM_APP_KEY";
		// 配置保存图片，文件，日志等数据的目录
		String sdkPath = Environment.getExternalStorageDirectory() + "/kyee/nim";
		options.sdkStorageRootPath = sdkPath;

		// 配置是否需要预下载附件缩略图
		options.preloadAttach = true;
		options.mixPushConfig = buildMixPushConfig();
		return options;
	}

	private LoginInfo loginInfo() {
		return LoginHelper.getLoginInfo();
	}

	/**
	 * Prefers the canonical path of the external cache dir. An IOException from getCanonicalPath
	 * is printed and handled like a missing dir, which falls back to a folder named after the
	 * package on external storage.
	 */
	static String getAppCacheDir(Context context) {
		String storageRootPath = null;
		try {
			// 优先保存到SD卡中
			if (context.getExternalCacheDir() != null)
				storageRootPath = context.getExternalCacheDir().getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// isEmpty covers both null outcomes, a missing external cache dir and a caught
		// IOException.
		if (TextUtils.isEmpty(storageRootPath)) {
			storageRootPath = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
		}
		return storageRootPath;
	}

	// 小米推送配置 华为推送配置

	private static MixPushConfig buildMixPushConfig() {
		MixPushConfig config = new MixPushConfig();
		config.xmAppId = "YOUR_MIPUSH_APP_ID";
		config.xmAppKey = "YOUR_MIPUSH_APP_KEY";
		config.xmCertificateName = "kyeeOfficeXM";
		config.hwCertificateName = "kyeeOfficeHW";
		return config;
	}

}
