/*
 * Tests for system messages, recent contacts and the chatting account. TeamServer, UserServer and
 * NimServer set up the server side as other users. The logged-in page then reads results back as
 * JSON text from Page.nim calls, or as numeric code strings on failure. Each test logs in fresh in
 * start(). contact() re-queries the whole list on every call, so each read reflects the latest
 * change.
 */
package com.quavalia.mobileoffice.plugin.nim;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.team.TeamServer;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserServer;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.quavalia.mobileoffice.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NimSessionTest {
    private Page page;

    @Before
    public void start() throws Exception {
        page = new Page();
        assertTrue(page.nimLogin().ok());
    }

    /**
     * Queries all recent contacts and returns the first whose sessionId matches, or null if none
     * does.
     */
    private JSONObject contact(String sessionId) throws Exception {
        JSONArray list = new JSONArray(page.nim("queryRecentContacts").message());
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("sessionId").equals(sessionId)) return list.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void systemMessagesAreListedCountedMarkedAndCleared() throws Exception {
        // Bob invites the logged-in account into t1. The invite must reach the page once, as a
        // receiveSystemMessage call naming "teamInvite".
        TeamServer.createTeam("t1", "Sales", "bob", VerifyTypeEnum.Apply, "carol");
        TeamServer.invite("t1", "bob", "join us");
        assertEquals(1, page.jsCalls("receiveSystemMessage").size());
        assertTrue(page.jsCalls("receiveSystemMessage").get(0).contains("\"teamInvite\""));

        // The stored message runs from bob to team id t1, carries the invite text and the team
        // name under attach, and starts in state "init" and unread, so the unread count is "1".
        JSONObject msg = new JSONArray(page.nim("querySystemMessages").message()).getJSONObject(0);
        assertEquals("teamInvite", msg.getString("type"));
        assertEquals("bob", msg.getString("from"));
        assertEquals("t1", msg.getString("to"));
        assertEquals("join us", msg.getString("content"));
        assertEquals("Sales", msg.getJSONObject("attach").getString("name"));
        assertEquals("init", msg.getString("state"));
        assertFalse(msg.getBoolean("read"));
        assertEquals("1", page.nim("querySystemUnreadCount").message());

        // The uuid read from the listing is passed back as a long to change the state. Marking
        // read drops the count to "0" but keeps the message, and clearNoticeList then empties the
        // list.
        assertTrue(page.nim("setSysStatus", "uuid", msg.getLong("uuid"), "state", "passed").ok());
        assertEquals("passed", new JSONArray(page.nim("querySystemMessages").message()).getJSONObject(0).getString("state"));
        assertTrue(page.nim("markSysMsgRead").ok());
        assertEquals("0", page.nim("querySystemUnreadCount").message());
        assertTrue(new JSONArray(page.nim("querySystemMessages").message()).getJSONObject(0).getBoolean("read"));
        assertTrue(page.nim("clearNoticeList").ok());
        assertEquals(0, new JSONArray(page.nim("querySystemMessages").message()).length());
    }

    @Test
    public void systemMessageTypesMapToPageNamesWithTheirTeam() throws Exception {
        TeamServer.createTeam("t1", "Mine", "me", VerifyTypeEnum.Apply);
        TeamServer.createTeam("t2", "Other", "bob", VerifyTypeEnum.Apply);
        TeamServer.apply("t1", "erin", "let me in");
        TeamServer.apply("t2", "me", null);
        TeamServer.rejectApply("t2", "bob", "no");
        NimServer.systemMessage(SystemMessageType.DeclineTeamInvite, "dave", "t1", "no thanks", null);
        NimServer.systemMessage(SystemMessageType.undefined, "x", "t1", "?", null);
        // The listing is newest first. The undefined type serialises as an empty object,
        // DeclineTeamInvite becomes rejectTeamInvite, the rejection of the application to t2
        // becomes rejectTeamApply with t2's name, and erin's application to t1 becomes applyTeam
        // with teamId t1.
        JSONArray list = new JSONArray(page.nim("querySystemMessages", "offset", 0, "limit", 10).message());
        assertEquals("{}", list.getJSONObject(0).toString());
        assertEquals("rejectTeamInvite", list.getJSONObject(1).getString("type"));
        assertEquals("rejectTeamApply", list.getJSONObject(2).getString("type"));
        assertEquals("Other", list.getJSONObject(2).getJSONObject("attach").getString("name"));
        assertEquals("applyTeam", list.getJSONObject(3).getString("type"));
        assertEquals("t1", list.getJSONObject(3).getJSONObject("attach").getString("teamId"));
        // Offset 1 with limit 2 returns two entries. Only three of the messages reach the page as
        // receiveSystemMessage calls.
        assertEquals(2, new JSONArray(page.nim("querySystemMessages", "offset", 1, "limit", 2).message()).length());
        assertEquals(3, page.jsCalls("receiveSystemMessage").size());

        // An unrecognised state name answers 414, and uuid 99 answers 404. Both come back as the
        // message string.
        assertEquals(String.valueOf(414), page.nim("setSysStatus", "uuid", 1, "state", "bogus").message());
        assertEquals(String.valueOf(404), page.nim("setSysStatus", "uuid", 99, "state", "passed").message());
    }

    @Test
    public void recentContactsCarryLastMessageUnreadAndTheUserOrTeamName() throws Exception {
        // Only bob is fetched into the user cache. So only his contact carries sessionName and
        // fromPhoto, while dave's has no sessionName.
        UserServer.putUser("bob", "Bob", "bob.png", GenderEnum.MALE, null);
        UserServer.putUser("dave", "Dave", "dave.png", GenderEnum.MALE, null);
        page.nim("fetchUserInfo", "accounts", new JSONArray().put("bob"));
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "hi", null);
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "there", null);
        NimServer.receive("dave", SessionTypeEnum.P2P, "dave", MsgTypeEnum.text, "yo", null);
        TeamServer.createTeam("t1", "Sales", "carol", VerifyTypeEnum.Free, "me");
        NimServer.receive("carol", SessionTypeEnum.Team, "t1", MsgTypeEnum.text, "hello team", null);

        JSONObject bob = contact("bob");
        assertEquals("Bob", bob.getString("sessionName"));
        assertEquals("bob.png", bob.getString("fromPhoto"));
        assertEquals("p2p", bob.getString("scene"));
        assertEquals(2, bob.getInt("unread"));
        assertEquals("there", bob.getJSONObject("lastMsg").getString("text"));
        assertFalse("never fetched: no name", contact("dave").has("sessionName"));
        JSONObject team = contact("t1");
        assertEquals("Sales", team.getString("sessionName"));
        assertEquals("team", team.getString("scene"));
        // The total unread of 4 is bob's 2 plus dave's 1 plus the team's 1. Clearing bob leaves 2.
        assertEquals("4", page.nim("getTotalUnreadCount").message());

        // Scene is passed as 0 here and as "team", 1 or "p2p" below, so both numeric and named
        // scenes are accepted.
        assertTrue(page.nim("clearUnreadCount", "sessionId", "bob", "scene", 0).ok());
        assertEquals(0, contact("bob").getInt("unread"));
        assertEquals("2", page.nim("getTotalUnreadCount").message());

        // Setting aited adds custom.aited true, and clearing it removes the custom key entirely. A
        // session with no recent contact answers 404.
        assertTrue(page.nim("setRecentContactAited", "sessionId", "t1", "scene", "team").ok());
        assertTrue(contact("t1").getJSONObject("custom").getBoolean("aited"));
        assertTrue(page.nim("clearRecentContactAited", "sessionId", "t1", "scene", 1).ok());
        assertFalse(contact("t1").has("custom"));
        assertEquals("404", page.nim("setRecentContactAited", "sessionId", "nobody", "scene", "p2p").message());

        // Deleting removes the contact from the list and notifies the page once through
        // deleteContact.
        assertTrue(page.nim("deleteRecentContact", "sessionId", "bob", "scene", "p2p").ok());
        assertEquals(null, contact("bob"));
        assertEquals(1, page.jsCalls("deleteContact").size());
    }

    @Test
    public void chattingAccountIsClearedOnPauseAndRestoredOnResume() throws Exception {
        page.nim("setNewMsgNotifyState", "isNotify", false); // no floating window while paused
        // While the chat page has bob open, his messages are not counted. pause() clears the
        // chatting account so "away" counts as 1. After resume(), "back" brings the total back to
        // "0", earlier unread included.
        assertTrue(page.nim("setChattingAccount", "page", "CHAT", "sessionId", "bob", "scene", "p2p").ok());
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "seen", null);
        assertEquals("0", page.nim("getTotalUnreadCount").message());
        page.controller.pause();
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "away", null);
        assertEquals("1", page.nim("getTotalUnreadCount").message());
        page.controller.resume();
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "back", null);
        assertEquals("0", page.nim("getTotalUnreadCount").message());

        // Setting the SESSION page with no session clears the chatting account. pause and resume
        // then have nothing to restore, so "list" counts.
        assertTrue(page.nim("setChattingAccount", "page", "SESSION").ok());
        page.controller.pause();
        page.controller.resume();
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "list", null);
        assertEquals("1", page.nim("getTotalUnreadCount").message());
    }
}
