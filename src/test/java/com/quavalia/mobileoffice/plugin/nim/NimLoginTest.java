/*
 * Tests loginNIM, logoutNIM, getOnlineStatus and the status observers, with NimCache holding the
 * account and login time across calls. Here page.nim takes alternating key and value strings. Each
 * test builds its own Page, since there is no @Before. A new app start is acted out by calling the
 * application's onCreate again, and the account the fake server sees afterwards shows which stored
 * login was reused.
 */
package com.quavalia.mobileoffice.plugin.nim;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.quavalia.mobileoffice.Page;
import com.quavalia.mobileoffice.plugin.nim.util.NimCache;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NimLoginTest {
    private Page page;

    private Page.Callback login(String account, String token) throws Exception {
        // Arguments alternate key then value, giving appKey, account and token.
        return page.nim("loginNIM", "appKey", "key", "account", account, "token", token);
    }

    @Test
    public void loginStoresCredentialsRegistersObserversAndLogsInAtNextStart() throws Exception {
        page = new Page();
        Page.Callback cb = login("alice", "secret");
        assertEquals("200", cb.message());
        assertEquals("alice", NimCache.getAccount());
        // After a good login the online status is "2"; after logout or a refused login it is "0".
        assertEquals("2", page.nim("getOnlineStatus", new JSONObject()).message());
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "hi", null);
        // One received message gives exactly one receiveMessage JS call, so the receive observer
        // is registered by login.
        assertEquals(1, page.jsCalls("receiveMessage").size());

        // Running onCreate again acts as the next app start, which logs in with the stored
        // account.
        page.activity.getApplication().onCreate();
        assertEquals("alice", NimServer.account());
    }

    @Test
    public void theNextStartLogsInWithTheLastLogin() throws Exception {
        page = new Page();
        login("alice", "secret");
        page.nim("logoutNIM", new JSONObject());
        assertEquals("200", login("bob", "other").message());
        page.activity.getApplication().onCreate();
        // After logout and a second login, the next start uses the newest credentials.
        assertEquals("bob", NimServer.account());
    }

    @Test
    public void emptyTokenIsRefusedWithTheServerCode() throws Exception {
        page = new Page();
        Page.Callback cb = login("alice", "");
        assertFalse(cb.ok());
        // An empty token fails with the server code "302", and no account is stored.
        assertEquals("302", cb.message());
        assertNull(NimCache.getAccount());
        assertEquals("0", page.nim("getOnlineStatus", new JSONObject()).message());
    }

    @Test
    public void logoutEndsTheLoginAndStopsEveryEvent() throws Exception {
        page = new Page();
        login("alice", "secret");
        login("alice", "secret");
        NimServer.syncDone();
        // Two logins still give a single onSyncDone, so observers are not registered twice.
        assertEquals(1, page.jsCalls("onSyncDone").size());
        page.nim("logoutNIM", new JSONObject());
        assertEquals("0", page.nim("getOnlineStatus", new JSONObject()).message());
        assertNull(NimCache.getAccount());
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "hi", null);
        NimServer.syncDone();
        assertTrue(page.jsCalls("receiveMessage").isEmpty());
        // After logout neither receiveMessage nor a further onSyncDone reaches the page.
        assertEquals(1, page.jsCalls("onSyncDone").size());
    }

    @Test
    public void statusEventsWaitForTheLoginTime() throws Exception {
        page = new Page();
        login("alice", "secret");
        NimCache.setLoginTime(0);
        // With the login time reset to 0, a kickout status fires no remoteLogin and leaves the
        // account in place.
        NimServer.status(StatusCode.KICKOUT);
        assertTrue(page.jsCalls("remoteLogin").isEmpty());
        assertEquals("alice", NimCache.getAccount());

        login("alice", "secret");
        NimServer.status(StatusCode.LOGINING);
        // A fresh login sets the login time again, so LOGINING is now passed on as
        // onConnectStateListener(1).
        assertEquals("javascript:jsInterface.onConnectStateListener(1)", page.jsCalls("onConnectStateListener").get(0));
    }
}
