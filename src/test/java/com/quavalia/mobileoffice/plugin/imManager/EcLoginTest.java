/*
 * Robolectric tests of logging in and out through the page bridge and of the app-level IMManager
 * calls: network state, launcher badge, notification flag and exit. Each test starts from a fresh
 * ec page that is not logged in; tests log in with "pw" for success or with an empty password for
 * a refused login. Connection outcomes are checked through the javascript: calls the page records.
 * Logout is checked indirectly: a message sent to me afterwards must not reach receiveMessage.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavalia.mobileoffice.ECApplication;
import com.quavalia.mobileoffice.MainActivity;
import com.quavalia.mobileoffice.Page;
import com.yuntongxun.ecsdk.ECServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 24: ECSDK login/logout and the app-level calls of IMManager. */
@RunWith(RobolectricTestRunner.class)
public class EcLoginTest {
    /**
     * Fresh per test; here each test decides for itself whether and how to log in.
     */
    private Page page;

    @Before
    public void start() {
        page = Page.ecPage();
    }

    @Test
    public void loginAnswersOkAndTellsThePageThenLogoutAnswersOk() throws Exception {
        // A good login answers exactly once and pushes state 0 to onConnectStateListener.
        Page.Callback cb = page.ecLogin("pw");
        assertTrue(cb.handled);
        assertTrue(cb.ok());
        assertEquals(1, cb.results.size());
        assertEquals(List.of("javascript:jsInterface.onConnectStateListener({\"state\":0})"), page.jsCalls("onConnectStateListener"));
        Page.Callback out = page.ec("logoutIM", new JSONObject());
        assertTrue(out.ok());
        // logged out: a message for "me" now waits on the server instead of reaching the page
        ECServer.receiveText("bob", "me", "hi", null);
        assertTrue(page.jsCalls("receiveMessage").isEmpty());
    }

    @Test
    public void invalidLoginAnswersCodeZeroAndRemoteLoginTellsThePage() throws Exception {
        // An empty password fails with the message "0" and pushes state 1 to the page.
        Page.Callback cb = page.ecLogin("");
        assertEquals("0", cb.message());
        assertFalse(cb.ok());
        assertEquals(List.of("javascript:jsInterface.onConnectStateListener({\"state\":1})"), page.jsCalls("onConnectStateListener"));

        ECServer.reset();
        // After reset a good login succeeds again; remoteLogin then reaches the page as a
        // remoteLogin call with no argument.
        assertTrue(page.ecLogin("pw").ok());
        ECServer.remoteLogin();
        assertEquals(List.of("javascript:jsInterface.remoteLogin()"), page.jsCalls("remoteLogin"));
    }

    @Test
    public void aLoginRetriedInTheSameProcessIsAnsweredOnItsOwnCallback() throws Exception {
        // The failed first callback must keep its single answer when the retry succeeds, so a
        // later login's result never reaches an earlier caller.
        Page.Callback failed = page.ecLogin("");
        assertTrue(page.ecLogin("pw").ok());
        assertEquals(1, failed.results.size());
    }

    @Test
    public void destroyingTheActivityLogsOut() throws Exception {
        assertTrue(page.ecLogin("pw").ok());
        // Taking the activity through pause, stop and destroy must log out, shown by the next
        // message to me not reaching the page.
        page.controller.pause().stop().destroy();
        ECServer.receiveText("bob", "me", "hi", null);
        assertTrue(page.jsCalls("receiveMessage").isEmpty());
    }

    @Test
    public void networkStateTellsWifiMobileAndNone() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        // getNetworkState answers 1 for Wi-Fi and 2 for mobile, i.e. the array index plus one, and
        // 0 when no network is active.
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    types[i], 0, true, NetworkInfo.State.CONNECTED));
            assertEquals(String.valueOf(i + 1), page.ec("getNetworkState", new JSONObject()).message());
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("0", page.ec("getNetworkState", new JSONObject()).message());
    }

    @Test
    public void setBadgeSendsTheCountToTheLauncher() throws Exception {
        ComponentName launcher = new ComponentName("org.example.launcher", "org.example.launcher.Badges");
        // A receiver for the badge action must be registered before the call; the loop then keeps
        // the last broadcast with that action.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        assertTrue(page.ec("setBadge", new JSONObject().put("badge_number", 7)).ok());
        Intent sent = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) sent = i;
        }
        // If no badge broadcast was sent, sent stays null and this line throws
        // NullPointerException, failing the test.
        assertEquals(7, sent.getIntExtra("badge_count", -1));
        assertEquals("com.quavalia.mobileoffice", sent.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void exitAppFinishesForRealAndNotificationFlagIsAnswered() throws Exception {
        // The static flag is answered as the text "false" or "true"; it is set back to true before
        // exiting.
        ECApplication.isShowNotification = false;
        assertEquals("false", page.ec("isShowNotification", new JSONObject()).message());
        ECApplication.isShowNotification = true;
        // exitApp must set MainActivity.isExitApp and leave the activity finishing.
        page.ec("exitApp", new JSONObject());
        assertTrue(MainActivity.isExitApp);
        assertTrue(page.activity.isFinishing());
    }
}
