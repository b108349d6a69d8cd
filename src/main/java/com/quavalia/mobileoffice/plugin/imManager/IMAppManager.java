package com.quavalia.mobileoffice.plugin.imManager;

import android.content.Context;

/**
 * 保存IM使用的上下文
 */
public class IMAppManager {

	private static Context mContext;

	/**
	 * The last caller wins: ECApplication sets the application, MainActivity then sets itself.
	 */
	public static void setContext(Context context) {
		mContext = context;
	}

	public static Context getContext() {
		return mContext;
	}
}
