/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/** Notification settings handed to ECDevice.setNotifyOptions; kept, the stand-in posts no notifications. */
public class ECNotifyOptions {
    boolean newMsgNotify, silenceEnable, shake, sound;
    int smallIcon;
    int[] silenceTime;

    public void setNewMsgNotify(boolean notify) {
        newMsgNotify = notify;
    }

    public void setSmallIcon(int icon) {
        smallIcon = icon;
    }

    public void setSilenceEnable(boolean enable) {
        silenceEnable = enable;
    }

    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        silenceTime = new int[] {startHour, startMinute, endHour, endMinute};
    }

    public void enableShake(boolean enable) {
        shake = enable;
    }

    public void enableSound(boolean enable) {
        sound = enable;
    }
}
