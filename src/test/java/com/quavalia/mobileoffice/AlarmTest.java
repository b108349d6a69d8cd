/*
 * Drives the reminder functions through Page.call and inspects Robolectric's shadow AlarmManager.
 * Alarms are keyed by intent action "alarm-<alarmId>-<day>", where 0 is Sunday and 6 is Saturday.
 * Tests fire alarms and read back the posted notifications, using the alarm id as the notification
 * id. next computes the expected trigger times in GMT+8. Each test starts from fresh AlarmUtil
 * fields set in start, and the notification flag is reset after each test.
 */
package com.quavalia.mobileoffice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.quavalia.mobileoffice.alarmCall.AlarmUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders: commonPluginFunction startOrUpdateAlarm / cacelAlarm / logOutCacelAlarm and AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * 604,800,000 ms, used both to check the re-arm time and to shift a once-only time by one
     * week.
     */
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    private Page page;
    private ShadowAlarmManager alarms;

    @Before
    public void start() throws Exception {
        page = new Page();
        // AlarmUtil takes the context and AlarmManager once, when its class loads in the process;
        // each test is a new app start in the same JVM, so it gets this start's ones.
        for (String name : new String[] {"context", "alarmManager"}) {
            Field field = AlarmUtil.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("context") ? ECApplication.mContext : ECApplication.alarm);
        }
        // The shadow gives read access to what AlarmUtil schedules and lets the tests fire those
        // alarms.
        alarms = shadowOf(ECApplication.alarm);
    }

    @After
    public void newProcessShowsNotificationsAgain() {
        // Static fields outlive a test in the shared JVM, so the notification flag is put back to
        // true before the next test runs.
        ECApplication.isShowNotification = true;
    }

    @Test
    public void schedulesOneAlarmPerWeekdayAndCancelsThem() throws Exception {
        // Days "1,3,5" should give three separate alarms, on Monday, Wednesday and Friday at
        // 09:45.
        Page.Callback started = alarm("startOrUpdateAlarm", 7, "CHECK_IN", "09:45", "1,3,5", false, 1);
        assertTrue(started.handled && started.ok());
        Map<String, Long> expected = new TreeMap<>();
        expected.put("alarm-7-1", next(MONDAY, 9, 45));
        expected.put("alarm-7-3", next(WEDNESDAY, 9, 45));
        expected.put("alarm-7-5", next(FRIDAY, 9, 45));
        assertEquals(expected, scheduled());

        // Cancelling with the same id and days removes all three alarms.
        assertTrue(alarm("cacelAlarm", 7, "CHECK_IN", "09:45", "1,3,5", false, 1).ok());
        assertTrue(scheduled().isEmpty());
    }

    @Test
    public void firedAlarmPostsTheCheckInReminderAndRearmsAWeekLater() throws Exception {
        alarm("startOrUpdateAlarm", 21, "CHECK_IN", "08:30", "3", false, 1);
        // before and after bracket the firing, so a re-arm one week after fire time must fall
        // between before+WEEK and after+WEEK.
        long before = System.currentTimeMillis();
        fire("alarm-21-3");
        long after = System.currentTimeMillis();

        Notification posted = notification(21);
        assertEquals("签到提醒", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("签到时间到了，记得签到哟～", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.title_bar_logo, posted.getSmallIcon().getResId());
        // The fired alarm is still listed under its action, with its new time.
        long rearmed = scheduled().get("alarm-21-3");
        assertTrue(rearmed >= before + WEEK && rearmed <= after + WEEK);
    }

    @Test
    public void logOutStopsTheReminders() throws Exception {
        alarm("startOrUpdateAlarm", 23, "CHECK_IN", "08:30", "2", false, 1);
        // After logging out, the alarm is still scheduled, since fire would throw otherwise, but
        // firing it posts nothing.
        assertTrue(alarm("logOutCacelAlarm", 23, "CHECK_IN", "", "", false, 1).ok());
        fire("alarm-23-2");
        assertNull(notification(23));
    }

    @Test
    public void visitReminderOnceIsNotRearmed() throws Exception {
        // Saturday 23:59 GMT+8 ends the week (weeks start on Sunday), so it is still ahead.
        alarm("startOrUpdateAlarm", 22, "SELL_CHECK_IN", "23:59", "6", true, 1);
        fire("alarm-22-6");
        // SELL_CHECK_IN gives the visit-record title rather than the check-in one.
        assertEquals("拜访记录", notification(22).extras.getString(Notification.EXTRA_TITLE));
        // isOnce true means the alarm is not scheduled again after it fires.
        assertFalse(scheduled().containsKey("alarm-22-6"));
    }

    @Test
    public void alarmTimePassedThisWeekMovesToNextWeekUnlessOnce() throws Exception {
        long now = System.currentTimeMillis();
        // Sunday 00:00 of the current week is never after now. For example, at Wednesday 10:00 it
        // lies three days and ten hours back, and adding WEEK lands on the coming Sunday.
        long once = AlarmUtil.dealAlarmCallTimer("00:00", "0", true);
        assertTrue(once <= now && once > now - WEEK);
        assertEquals(next(SUNDAY, 0, 0), once + WEEK);
        // With isOnce false, a time already past this week moves to next week.
        assertEquals(next(SUNDAY, 0, 0), (long) AlarmUtil.dealAlarmCallTimer("00:00", "0", false));
        assertEquals(next(SATURDAY, 23, 59), (long) AlarmUtil.dealAlarmCallTimer("23:59", "6", true));

        // Alarm 31 is once-only and already past, so nothing is scheduled for it; only alarm 32
        // appears.
        alarm("startOrUpdateAlarm", 31, "CHECK_IN", "00:00", "0", true, 1);
        alarm("startOrUpdateAlarm", 32, "CHECK_IN", "23:59", "6", true, 1);
        Map<String, Long> expected = new TreeMap<>();
        expected.put("alarm-32-6", next(SATURDAY, 23, 59));
        assertEquals(expected, scheduled());
    }

    @Test
    public void cancelMatchesTheAlarmIdAndDayAndUpdatingReplaces() throws Exception {
        alarm("startOrUpdateAlarm", 11, "CHECK_IN", "08:30", "1,3,5", false, 1);
        alarm("startOrUpdateAlarm", 11, "CHECK_IN", "09:00", "1,3,5", false, 1);
        alarm("startOrUpdateAlarm", 12, "CHECK_IN", "08:30", "3", false, 1);
        // Re-sending id 11 with 09:00 replaces its three alarms instead of adding to them: 3 for
        // id 11 plus 1 for id 12 gives 4.
        assertEquals(4, scheduled().size());
        assertEquals(next(WEDNESDAY, 9, 0), (long) scheduled().get("alarm-11-3"));

        alarm("cacelAlarm", 11, "CHECK_IN", "", "3", false, 1);
        // An empty repeatCircle names no day, so this cancel leaves the key set unchanged.
        alarm("cacelAlarm", 11, "CHECK_IN", "", "", false, 1);
        assertEquals("[alarm-11-1, alarm-11-5, alarm-12-3]", scheduled().keySet().toString());
        // Switching an alarm off cancels it.
        alarm("startOrUpdateAlarm", 11, "CHECK_IN", "09:00", "1,5", false, 0);
        // With isEnable 0, the remaining days 1 and 5 of alarm 11 are cancelled, and alarm 12
        // stays.
        assertEquals("[alarm-12-3]", scheduled().keySet().toString());
    }

    private Page.Callback alarm(String function, int id, String type, String time, String days,
            boolean once, int enable) throws Exception {
        return page.call("CommonPlugin", "commonPluginFunction", function, new JSONObject()
                .put("alarmId", id).put("businessType", type).put("alarmTime", time)
                .put("repeatCircle", days).put("isOnce", once).put("isEnable", enable));
    }

    private Map<String, Long> scheduled() {
        // A TreeMap sorts the actions, so the keySet strings compared above have a fixed order.
        Map<String, Long> byAction = new TreeMap<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            byAction.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.triggerAtTime);
        }
        return byAction;
    }

    private void fire(String action) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
                // The broadcast is delivered on the main looper, so it must be run before
                // notifications are read.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Failing here shows that no scheduled alarm carries that action.
        throw new AssertionError("no alarm " + action);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /** The first moment from now on that is that weekday at hour:minute in GMT+8. */
    private static long next(int weekday, int hour, int minute) {
        long now = System.currentTimeMillis();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        at.setTimeInMillis(now);
        at.set(HOUR_OF_DAY, hour);
        at.set(MINUTE, minute);
        at.set(SECOND, 0);
        at.set(MILLISECOND, 0);
        while (at.get(DAY_OF_WEEK) != weekday || at.getTimeInMillis() < now) at.add(DATE, 1);
        return at.getTimeInMillis();
    }
}
