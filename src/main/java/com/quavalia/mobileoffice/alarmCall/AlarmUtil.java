/*
 * Schedules, re-arms and cancels weekly alarms through the shared AlarmManager, and converts an
 * "HH:mm" time plus a weekday number into an epoch time. Each alarm is a broadcast to
 * AlarmReceiver, identified by the action alarm-<id>-<day> and the request code <id>. Cancelling
 * must rebuild exactly that action and code so that it matches the pending alarm.
 */
package com.quavalia.mobileoffice.alarmCall;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.quavalia.mobileoffice.ECApplication;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class AlarmUtil {
	
	//闹钟广播间隔时间
	private static long nextTime = 1000*60*60*24*7;
	
	private static Context context = ECApplication.mContext;
	
	private static AlarmManager alarmManager = ECApplication.alarm;
	/**
	 * 开启闹钟
	 * @param repeatCircle
	 * @param jsonObject
	 * @param myTime
	 */
	@SuppressLint("NewApi")
	public static void startOrUpdateAlarm(String repeatCircle,JSONObject jsonObject,long myTime){
		
		int alarmId = jsonObject.optInt("alarmId");
		String bussinessType = jsonObject.optString("businessType");
		boolean isOnce = jsonObject.optBoolean("isOnce");
		
		// PendingIntent matching compares the action but ignores extras, so putting the day in the
		// action makes each weekday of one alarmId a separate alarm, even though they share a
		// request code.
		String alarmFlag = "alarm-"+alarmId+"-"+repeatCircle;

		Intent intent = new Intent(context,
				AlarmReceiver.class);
		intent.setAction(alarmFlag);
		intent.putExtra("alarmId", alarmId);
		intent.putExtra("bussinessType", bussinessType);
		intent.putExtra("isOnce", isOnce);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
		// repeat call with the same id and day updates the alarm rather than adding a second one.
		PendingIntent sender = PendingIntent
				.getBroadcast(context, alarmId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		
		// From 4.4 on, setWindow with a zero-length window fires once at myTime and AlarmReceiver
		// re-arms repeats; earlier versions use setRepeating with a nextTime interval.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			alarmManager.setWindow(AlarmManager.RTC_WAKEUP, myTime, 0, sender);
		}else if(isOnce){//低版本执行一次
			alarmManager.set(AlarmManager.RTC_WAKEUP, myTime, sender);
		}else{
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, myTime, nextTime, sender);
		}
	}
	/**
	 * 重新设置下次执行时间
	 * @param context
	 * @param timeInMillis
	 * @param intent
	 */
	@SuppressLint("NewApi")
	public static void setAlarmTime(Context context, long timeInMillis, Intent intent) { 
	    // The received intent keeps its action and extras, so this rebuilds the matching
	    // PendingIntent and moves that alarm to timeInMillis; below 4.4 nothing is scheduled.
	    PendingIntent sender = PendingIntent.getBroadcast(context,
	    		intent.getIntExtra("alarmId", 0), intent, PendingIntent.FLAG_UPDATE_CURRENT);                                                                             
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {                                   
	        alarmManager.setWindow(AlarmManager.RTC_WAKEUP, timeInMillis, 0, sender);                
	    }                                   
	}    
	
	/**
	 * 根据requestCode取消闹钟
	 * @param requestCode
	 */
	public static void cacelAlarm(int requestCode,String repeatCircle){
		Intent intent = new Intent(context,
				AlarmReceiver.class);
		String alarmFlag = "alarm-"+requestCode+"-"+repeatCircle;
		intent.setAction(alarmFlag);
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pi);
	}
	
	
	/**
	 * 处理提醒时间
	 * 
	 * @param alarmTime
	 *            提醒时间09:45
	 * @param repeat
	 *            一周哪几天 从0-6，0代表周日
	 * @param isOnce
	 *            是否执行一次
	 * @return
	 */
	public static Long dealAlarmCallTimer(String alarmTime, String repeat,
			boolean isOnce) {
		long selectTime = 0;
		//Calendar中周日为1，周一为2，默认周一
		int dayOfWeek = 2;
		//repeat中0代表周日，1-6代表周一到周六
		int key = new Integer(repeat);
		if (key == 1) {
			dayOfWeek = 2;
		} else if (key == 2) {
			dayOfWeek = 3;
		}else if (key == 3) {
			dayOfWeek = 4;
		}else if (key == 4) {
			dayOfWeek = 5;
		}else if (key == 5) {
			dayOfWeek = 6;
		}else if (key == 6) {
			dayOfWeek = 7;
		}else if (key == 0) {
			dayOfWeek = 1;
		}
		//分割提醒时间"："
		if (alarmTime.indexOf(":") > -1) {
			//获取日历信息
			Calendar calender = Calendar.getInstance();
			//分离字符串
			String[] times = alarmTime.split(":");
			//取出提醒小时数
			int hour = new Integer(times[0]);
			//取出提醒分钟数
			int minute = new Integer(times[1]);
			//获取系统开机时间
			SystemClock.elapsedRealtime();
			//获取系统时间
			long systemTime = System.currentTimeMillis();
			//初始化时间为系统时间
			calender.setTimeInMillis(System.currentTimeMillis());
			//设置时区为东八区
			calender.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			//设置为提醒的星期几
			calender.set(Calendar.DAY_OF_WEEK, dayOfWeek);
			//小时（24小时）
			calender.set(Calendar.HOUR_OF_DAY, hour);
			//分钟
			calender.set(Calendar.MINUTE, minute);
			//秒
			calender.set(Calendar.SECOND, 0);
			//毫秒
			calender.set(Calendar.MILLISECOND, 0);
			//提醒时间，单位为毫秒
			selectTime = calender.getTimeInMillis();
			//判断时间是不是比系统时间小
			if (systemTime > selectTime && !isOnce) {
				//再加7天就是同一时间的下周
				calender.add(Calendar.DAY_OF_MONTH, 7);
				// Example: on a Friday with alarmTime "09:45" and repeat "3", the calendar lands
				// on Wednesday 09:45 GMT+8 of its current week, which has passed. A repeating
				// alarm then moves to next Wednesday, while a one-time alarm keeps the past time
				// and AlarmCall skips it.
				selectTime = calender.getTimeInMillis();
			}
		}
		return selectTime;
	}
	public static long getNextTime() {
		return nextTime;
	}

}
