/*
 * Instance methods that report device and app details. Model, SDK and OS release strings come
 * straight from android.os.Build, while the app version and device code query PackageManager and
 * TelephonyManager through the given Context.
 */
package com.quavalia.mobileoffice.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfoUtil {
    /***
     * 取得手机型号
     */
    public String getPhoneModel() {
        return Build.MODEL;
    }

    /***
     * 取得SDK版本号
     */
    public String getSDKModel() {
        return Build.VERSION.SDK;
    }

    /***
     * 取得当前APP的版本号
     */
    public String getAppVersionName(Context context) {
        String appVersionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // The version is read for this fixed package name, not for the Context's own package.
            // Any failure is printed and "" is returned, and a null or empty versionName also
            // gives "".
            PackageInfo packageInfo = packageManager.getPackageInfo("com.quavalia.mobileoffice", 0);
            appVersionName = packageInfo.versionName;
            if(TextUtils.isEmpty(appVersionName)){
                appVersionName="";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersionName;
    }


    /***
     * 取得手机系统版本号
     */
    public String getSysModel() {
        return Build.VERSION.RELEASE;
    }

    /***
     * 获取设备识别码
     */
    public String getDeviceCode(Context context) {
        String deviceCode = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reading the device id needs phone-state permission, and a SecurityException from this
        // call is not caught here.
        deviceCode = tm.getDeviceId();
        return deviceCode;
    }


}
