/*
 * Robolectric tests for the new-message notification switch, the custom notifications posted
 * through the plugin, and the badge-count broadcast. Each test drives the plugin through Page.nim
 * calls. It then inspects what reached the shadowed NotificationManager, the app's broadcast list
 * or the page's recorded JavaScript calls. posted() reads every notification posted so far in the
 * running test, so its indexes grow across calls within one test.
 */
package com.quavalia.mobileoffice.plugin.nim;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quavalia.mobileoffice.MainActivity;
import com.quavalia.mobileoffice.Page;
import com.quavalia.mobileoffice.plugin.nim.service.IMReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NimNotifyTest {
    private Page page;

    /**
     * Replaces the page field with a fresh Page and fails the test unless nimLogin reports ok.
     * Calling it twice therefore logs in on two different Page objects.
     */
    private void login() throws Exception {
        page = new Page();
        assertTrue(page.nimLogin().ok());
    }

    /**
     * Reads the notifications recorded by Robolectric's shadow of the system NotificationManager.
     * The second test reads index 1 as the notification posted after index 0.
     */
    private static List<Notification> posted() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void notifyStateIsOffUntilTheFirstLoginThenFollowsTheSetting() throws Exception {
        // Before any login the switch reads "false". After the first login it reads "true", and it
        // can then be switched off.
        page = new Page();
        assertEquals("false", page.nim("getNewMsgNotifyState").message());
        login();
        assertEquals("true", page.nim("getNewMsgNotifyState").message());
        assertTrue(page.nim("setNewMsgNotifyState", "isNotify", false).ok());
        assertEquals("false", page.nim("getNewMsgNotifyState").message());
        // With the switch off, neither the first type nor the second type with title, businessId
        // and idClient may post anything, so the count stays 0.
        page.nim("defCustomNotification", "type", "消息提醒");
        page.nim("defCustomNotification", "type", "审批", "title", "approve", "businessId", "b1", "idClient", "c1");
        assertEquals(0, posted().size());
        // login() builds a new Page, so this checks that the off setting survives a second login
        // rather than being reset by it.
        login();
        assertEquals("a stored login does not turn it on again", "false", page.nim("getNewMsgNotifyState").message());
    }

    @Test
    public void customNotificationTapOpensTheAppAndTellsThePage() throws Exception {
        login();
        // The first type posts a notification with no contentIntent, so tapping it opens nothing.
        page.nim("defCustomNotification", "type", "消息提醒");
        assertEquals(1, posted().size());
        assertEquals("您收到一条消息提醒", shadowOf(posted().get(0)).getContentText());
        assertNull(posted().get(0).contentIntent);

        // The second type posts a notification whose tap intent carries the action
        // "kyee.im.receiver" and targets IMReceiver.
        page.nim("defCustomNotification", "type", "审批", "title", "approve", "businessId", "b1", "idClient", "c1");
        Notification n = posted().get(1);
        assertEquals("您收到一条审批通知", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("kyee.im.receiver", tap.getAction());
        assertEquals(IMReceiver.class.getName(), tap.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        // The saved tap Intent is handed directly to IMReceiver.onReceive. That call must start
        // MainActivity and call the page's imReceiver function.
        new IMReceiver().onReceive(app, tap);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String js = page.jsCalls("imReceiver").get(0);
        // The recorded call has the shape name(json). The text between the first '(' and the last
        // ')' is parsed, and the title "approve" comes back under the key type.
        JSONObject data = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("approve", data.getString("type"));
        assertEquals("b1", data.getString("businessId"));
        assertEquals("c1", data.getString("idClient"));
    }

    @Test
    public void badgeCountReachesTheLauncher() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers a receiver for the badge-count update action in the shadow package manager, so
        // such a receiver exists before support is queried.
        ComponentName launcher = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        assertEquals("true", page.nim("isBadgeCounterSupported").message());
        // Both updateBadgerCount and querySysMessage's unreadNum end in a broadcast. The sequence
        // 5, 2, 0 shows that each call sends a new one and that zero is sent rather than skipped.
        page.nim("updateBadgerCount", "badge_number", 5);
        assertEquals(5, lastBadge(app));
        page.nim("querySysMessage", "unreadNum", 2);
        assertEquals(2, lastBadge(app));
        page.nim("updateBadgerCount", "badge_number", 0);
        assertEquals(0, lastBadge(app));
    }

    /**
     * Takes the most recent broadcast, checks that it names this app's package, and returns its
     * badge_count extra, or -1 if that extra is absent. An empty broadcast list throws an index
     * error.
     */
    private static int lastBadge(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName(), last.getStringExtra("badge_count_package_name"));
        return last.getIntExtra("badge_count", -1);
    }
}
