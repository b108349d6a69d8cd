/*
 * Turns a JSON alarm request into scheduled or cancelled weekly alarms. An enabled request gets a
 * trigger time from AlarmUtil.dealAlarmCallTimer for each weekday, which is passed to
 * AlarmUtil.startOrUpdateAlarm; a disabled request goes to cacelAlarm, which cancels the alarm for
 * each listed weekday.
 */
package com.quavalia.mobileoffice.alarmCall;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class AlarmCall {

	/**
	 * 新建闹钟
	 * 
	 * @param jsonObject
	 *            alarmTime 闹钟时间 09:45 repeatCircle 一周哪几天 从0-6，0代表周日 isEnable
	 *            是否开启闹钟 1是0 否
	 */
	public static Object startOrUpdateAlarm(JSONObject jsonObject,
			CallbackContext callbackContext) {
		//闹钟开关
		boolean isEnable = false;
		// optInt gives 0 when "isEnable" is absent or not numeric, so only an explicit 1 enables
		// the alarm.
		if (jsonObject.optInt("isEnable") == 1) {
			isEnable = true;
		} else {
			isEnable = false;
		}
		//获取提醒时间
		String alarmTime = jsonObject.optString("alarmTime");
		//周期
		String repeatCircle = jsonObject.optString("repeatCircle");
		//是否一次性执行
		boolean isOnce = jsonObject.optBoolean("isOnce");
		//long类型时间
		long myTime;
		//开关开启
		if (isEnable) {
			// A one-time alarm parses repeatCircle as a single day number and is skipped when its
			// time has already passed, because dealAlarmCallTimer never moves a one-time alarm
			// forward.
			if (isOnce) { // 执行一次（待办等）
				//取时间
				myTime = AlarmUtil.dealAlarmCallTimer(alarmTime, repeatCircle,
						isOnce);
				// 判断是否过了设置的时间
				if (System.currentTimeMillis() <= myTime) {
					AlarmUtil.startOrUpdateAlarm(repeatCircle, jsonObject,
							myTime);
				}
			} else {
				if (repeatCircle.indexOf(",") > -1) {
					//拆分提醒周期
					String[] repeat = repeatCircle.split(",");
					// Each listed day becomes a separate alarm with its own next trigger time.
					for (String k : repeat) {
						//执行闹钟
						myTime = AlarmUtil.dealAlarmCallTimer(alarmTime, k,
								isOnce);
						AlarmUtil.startOrUpdateAlarm(k, jsonObject, myTime);
					}

				} else {
					//执行闹钟
					myTime = AlarmUtil.dealAlarmCallTimer(alarmTime,
							repeatCircle, isOnce);
					AlarmUtil.startOrUpdateAlarm(repeatCircle, jsonObject,
							myTime);
				}
			}
		} else {//开关关闭
			//取消闹钟
			cacelAlarm(jsonObject, callbackContext);
		}

		return null;
	}

	/**
	 * 按周期取消闹钟
	 */
	public static void cacelAlarm(JSONObject jsonObject,
			CallbackContext callbackContext) {
		//闹钟id
		int alarmId = jsonObject.optInt("alarmId");
		//周期
		String repeatCircle = jsonObject.optString("repeatCircle");
		// An empty repeatCircle cancels nothing.
		if (!repeatCircle.isEmpty()) {
			if (repeatCircle.indexOf(",") > -1) {
				//拆分周期
				String[] repeat = repeatCircle.split(",");
				for (String k : repeat) {
					//取消闹钟
					AlarmUtil.cacelAlarm(alarmId, k);
				}

			} else {
				//取消闹钟
				AlarmUtil.cacelAlarm(alarmId, repeatCircle);
			}
		}
	}

}
