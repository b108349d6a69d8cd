package com.quavalia.mobileoffice.statics;

import com.quavalia.mobileoffice.ECApplication;

/**
 * 本地静态配置
 */
public class LocalStatic {

	/**
	 * The app's own files folder, used by FileUtil when external storage is not mounted. Needs
	 * ECApplication.onCreate to have run.
	 */
	public static String getDeviceRootURL() {
		return ECApplication.mContext.getFilesDir().getAbsolutePath();
	}
}
