/*
 * Handles alarm broadcasts. On Android 4.4 and later it first re-arms a repeating alarm one week
 * ahead. Then, when notifications are switched on, it shows a check-in or visit-record reminder
 * chosen by the business type carried in the intent.
 */
package com.quavalia.mobileoffice.alarmCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavalia.mobileoffice.ECApplication;
import com.quavalia.mobileoffice.R;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Actions built by AlarmUtil have the form alarm-<id>-<day>, so this substring test picks
        // them out.
        if (action.indexOf("alarm") > -1) {
            //闹钟id
            int alarmId = intent.getIntExtra("alarmId", 0);
            String bussinessType = intent.getStringExtra("bussinessType");
            //是否只执行一次
            boolean isOnce = intent.getBooleanExtra("isOnce", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // setWindow alarms fire only once, so a repeating alarm re-arms itself here with
                // the same intent; the 7-day interval keeps it on the same weekday and time.
                if (!isOnce) {
                	//重复闹钟在此手动设置下一次提醒
                    AlarmUtil.setAlarmTime(context, System.currentTimeMillis() + AlarmUtil.getNextTime(), intent);
                }

            }
            //签到
            if ("CHECK_IN".equals(bussinessType) && ECApplication.isShowNotification) {
                // The notification id is alarmId, so a later reminder for the same alarm replaces
                // the earlier one.
                NotificationUtil.createNotif(
                        context,
                        R.drawable.title_bar_logo,
                        "签到提醒",
                        "签到提醒",
                        "签到时间到了，记得签到哟～",
                        alarmId,
                        System.currentTimeMillis());
            }
            //拜访记录
            if ("SELL_CHECK_IN".equals(bussinessType) && ECApplication.isShowNotification) {
                NotificationUtil.createNotif(
                        context,
                        R.drawable.title_bar_logo,
                        "拜访记录",
                        "拜访记录",
                        "温馨提醒您及时填写拜访记录，您的努力我们看得见~",
                        alarmId,
                        System.currentTimeMillis());
            }
        }
    }

}
