/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk;

/** Settings only: this stand-in posts no status-bar notifications itself. */
public class StatusBarNotificationConfig {
    public Class<?> notificationEntrance;
    public int notificationSmallIconId;
    public boolean notificationFolded;
    public boolean titleOnlyShowAppName;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public boolean vibrate;
}
