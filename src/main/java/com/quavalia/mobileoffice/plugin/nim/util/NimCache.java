/*
 * Holds in static fields the plugin's current IM state: the visible page, the open session's id
 * and type, the logged-in account, an application Context and the login time. Each getter returns
 * what the last setter stored, or null, or 0 for login time, if none has run.
 */
package com.quavalia.mobileoffice.plugin.nim.util;

import android.content.Context;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * Nim缓存类
 */
public class NimCache {
    private static String curPage; // 当前页面
    private static String curSessionId = null; // 当前会话id
    private static SessionTypeEnum curSessionType = null; // 当前会话类型
    private static String account;
    private static Context context;
    private static long loginTime = 0;

    public static String getCurPage() {
        return curPage;
    }

    public static void setCurPage(String page) {
        NimCache.curPage = page;
    }

    public static String getCurSessionId() {
        return curSessionId;
    }

    public static void setCurSessionId(String sessionId) {
        NimCache.curSessionId = sessionId;
    }

    public static SessionTypeEnum getCurSessionType() {
        return curSessionType;
    }

    public static void setCurSessionType(SessionTypeEnum sessionType) {
        NimCache.curSessionType = sessionType;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimCache.account = account;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Keeps the application context, not the one passed in, so the static field does not hold
        // an Activity; a null argument throws NullPointerException.
        NimCache.context = context.getApplicationContext();
    }

    public static long getLoginTime() {
        return loginTime;
    }

    public static void setLoginTime(long loginTime) {
        NimCache.loginTime = loginTime;
    }
}
