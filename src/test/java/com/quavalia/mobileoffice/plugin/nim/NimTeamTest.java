/*
 * Tests for team management as the logged-in account "me". TeamServer builds the teams and acts
 * for the other members. Page.nim calls do the listing, member edits, invites, applications and
 * joins. On failure those calls answer the server's numeric code, and team changes pushed by the
 * server are checked at the page. start() logs in before each test. array(), team() and notice()
 * parse the JSON answers.
 */
package com.quavalia.mobileoffice.plugin.nim;

import com.netease.nimlib.sdk.team.TeamServer;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.quavalia.mobileoffice.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NimTeamTest {
    private Page page;

    @Before
    public void start() throws Exception {
        page = new Page();
        assertTrue(page.nimLogin().ok());
    }

    /**
     * Calls a plugin function with alternating key/value arguments and parses its message as a
     * JSON array. If the call answered a bare code instead, parsing throws JSONException.
     */
    private JSONArray array(String function, Object... keyValues) throws Exception {
        return new JSONArray(page.nim(function, keyValues).message());
    }

    private JSONObject team(String teamId) throws Exception {
        return new JSONObject(page.nim("getTeamInfoByTeamId", "teamId", teamId).message());
    }

    @Test
    public void managingMyTeamReflectsEachCall() throws Exception {
        // Only t1, where me is owner, counts as my team. With bob and carol, its memberCount is 3
        // because the owner is included. Apply verification shows as joinMode 1, and the starting
        // messageNotifyType is 0.
        TeamServer.createTeam("t1", "Sales", "me", VerifyTypeEnum.Apply, "bob", "carol");
        TeamServer.createTeam("t9", "Others", "zed", VerifyTypeEnum.Free);
        JSONArray mine = array("getAllMyTeams");
        assertEquals(1, mine.length());
        JSONObject t1 = mine.getJSONObject(0);
        assertEquals("t1", t1.getString("teamId"));
        assertEquals("Sales", t1.getString("name"));
        assertEquals("me", t1.getString("owner"));
        assertEquals(3, t1.getInt("memberCount"));
        assertEquals(1, t1.getInt("joinMode"));
        assertEquals(0, t1.getInt("messageNotifyType"));
        assertTrue(t1.getBoolean("isMyTeam"));
        // Of the three requested ids, t0 does not exist, so two teams come back and the missing id
        // is dropped without failing the call.
        assertEquals(2, array("queryTeamListById", "teamIds", new JSONArray().put("t1").put("t9").put("t0")).length());
        assertEquals(3, array("fetchTeamMembers", "teamId", "t1").length());

        // A nick change shows as teamNick, and bob's role reads "Normal". Muting bob makes him the
        // only entry in the muted list, with mute true.
        assertTrue(page.nim("updateNickInTeam", "teamId", "t1", "account", "bob", "nickInTeam", "Bobby").ok());
        JSONObject bob = new JSONObject(page.nim("queryTeamMember", "teamId", "t1", "account", "bob").message());
        assertEquals("Bobby", bob.getString("teamNick"));
        assertEquals("Normal", bob.getString("type"));
        assertTrue(page.nim("muteTeamMember", "teamId", "t1", "account", "bob", "isMute", true).ok());
        JSONArray muted = array("fetchTeamMutedMembers", "teamId", "t1");
        assertEquals(1, muted.length());
        assertTrue(muted.getJSONObject(0).getBoolean("mute"));

        // Dave is only invited, not added. Erin's application is passed and frank's rejected,
        // which clears it. Removing carol leaves me, bob, erin in that order, and muteTeam with
        // "Mute" turns messageNotifyType from 0 to 1.
        assertTrue(page.nim("inviteMembers", "teamId", "t1", "accounts", new JSONArray().put("dave")).ok());
        assertTrue(TeamServer.isInvited("t1", "dave"));
        TeamServer.apply("t1", "erin", "hi");
        TeamServer.apply("t1", "frank", "hi");
        assertTrue(page.nim("passApply", "teamId", "t1", "from", "erin").ok());
        assertTrue(page.nim("rejectApply", "teamId", "t1", "from", "frank").ok());
        assertFalse(TeamServer.hasApplied("t1", "frank"));
        assertTrue(page.nim("removeMember", "teamId", "t1", "account", "carol").ok());
        JSONArray members = array("fetchTeamMembers", "teamId", "t1");
        assertEquals("[me, bob, erin]", accounts(members));
        assertTrue(page.nim("muteTeam", "teamId", "t1", "mute", "Mute").ok());
        assertEquals(1, team("t1").getInt("messageNotifyType"));
    }

    /**
     * Joins the members' account fields as "[a, b, c]" so membership and order can be compared in
     * one assertion.
     */
    private static String accounts(JSONArray members) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < members.length(); i++) {
            s.append(i == 0 ? "" : ", ").append(members.getJSONObject(i).getString("account"));
        }
        return "[" + s + "]";
    }

    @Test
    public void joiningOthersTeamsByInviteOrApplication() throws Exception {
        // Accepting bob's invite makes me a member, and quitting removes me. Declining a second
        // invite clears it.
        TeamServer.createTeam("t2", "Ops", "bob", VerifyTypeEnum.Apply, "carol");
        TeamServer.invite("t2", "bob", "join");
        assertTrue(page.nim("acceptInvite", "teamId", "t2", "from", "bob").ok());
        assertTrue(TeamServer.member("t2", "me") != null);
        assertTrue(page.nim("quitGroup", "teamId", "t2").ok());
        assertNull(TeamServer.member("t2", "me"));
        TeamServer.invite("t2", "bob", "again");
        assertTrue(page.nim("declineInvite", "teamId", "t2", "from", "bob").ok());
        assertFalse(TeamServer.isInvited("t2", "me"));

        // applyJoinGroup answers the team's join mode as JSON. An Apply team records an
        // application, a Free team adds me at once, and a Private team answers 802.
        assertEquals("{\"joinMode\":\"apply\"}", page.nim("applyJoinGroup", "teamId", "t2").message());
        assertTrue(TeamServer.hasApplied("t2", "me"));
        TeamServer.createTeam("t3", "Open", "bob", VerifyTypeEnum.Free);
        assertEquals("{\"joinMode\":\"free\"}", page.nim("applyJoinGroup", "teamId", "t3").message());
        assertTrue(TeamServer.member("t3", "me") != null);
        TeamServer.createTeam("t4", "Closed", "bob", VerifyTypeEnum.Private);
        assertEquals("802", page.nim("applyJoinGroup", "teamId", "t4").message());
    }

    @Test
    public void failuresAnswerTheServersCode() throws Exception {
        // Me is a plain member of t5. The loop passes both teamId and account so every function
        // has its arguments, and a missing team answers 803. Removing or inviting answers 802, and
        // a non-member account answers 804. Accepting an invite never sent answers 404, and
        // applying to a team already joined answers 809.
        TeamServer.createTeam("t5", "Ops", "bob", VerifyTypeEnum.Apply, "me", "carol");
        for (String f : new String[] {"getTeamInfoByTeamId", "fetchTeamMembers", "queryTeamMember", "quitGroup", "muteTeam"}) {
            assertEquals(f, "803", page.nim(f, "teamId", "nope", "account", "me").message());
        }
        assertEquals("802", page.nim("removeMember", "teamId", "t5", "account", "carol").message());
        assertEquals("802", page.nim("inviteMembers", "teamId", "t5", "accounts", new JSONArray().put("x")).message());
        assertEquals("804", page.nim("queryTeamMember", "teamId", "t5", "account", "zed").message());
        assertEquals("404", page.nim("acceptInvite", "teamId", "t5", "from", "bob").message());
        assertEquals("809", page.nim("applyJoinGroup", "teamId", "t5").message());
    }

    @Test
    public void teamAndMemberChangesReachThePage() throws Exception {
        TeamServer.createTeam("t6", "Ops", "bob", VerifyTypeEnum.Apply, "me", "carol");
        TeamServer.updateTeam("t6", "bob", Collections.<TeamFieldEnum, Object>singletonMap(TeamFieldEnum.Name, "Ops2"));
        TeamServer.updateMember("t6", "carol", TeamMemberType.Manager, null, null);
        TeamServer.removeMember("t6", "carol", "bob");
        TeamServer.dismissTeam("t6", "bob");
        // Five receiveGroupNoticeMessage calls are expected. Index 0 is left unchecked, and the
        // rename, role change, removal and dismissal follow at 1 to 4.
        List<String> calls = page.jsCalls("receiveGroupNoticeMessage");
        assertEquals(5, calls.size());
        JSONObject update = notice(calls.get(1));
        assertEquals("teamUpdate", update.getString("event"));
        assertEquals("Ops2", update.getJSONArray("data").getJSONObject(0).getString("name"));
        JSONObject member = notice(calls.get(2));
        assertEquals("memberUpdate", member.getString("event"));
        assertEquals("Manager", member.getJSONArray("data").getJSONObject(0).getString("type"));
        assertEquals("memberRemove", notice(calls.get(3)).getString("event"));
        // teamRemove carries data as an object with teamId, while teamUpdate and memberUpdate
        // carry data as arrays.
        JSONObject removed = notice(calls.get(4));
        assertEquals("teamRemove", removed.getString("event"));
        assertEquals("t6", removed.getJSONObject("data").getString("teamId"));
        // The four changes also arrive as four receiveMessage calls whose attach type names the
        // change. The removal lists carol's account.
        List<String> notes = page.jsCalls("receiveMessage");
        assertEquals(4, notes.size());
        JSONObject renamed = notice(notes.get(0)).getJSONObject("attach");
        assertEquals("updateTeam", renamed.getString("type"));
        assertEquals("Ops2", renamed.getJSONObject("team").getString("name"));
        assertEquals("addTeamManagers", notice(notes.get(1)).getJSONObject("attach").getString("type"));
        JSONObject kicked = notice(notes.get(2)).getJSONObject("attach");
        assertEquals("removeTeamMembers", kicked.getString("type"));
        assertEquals("[\"carol\"]", kicked.getJSONArray("accounts").toString());
        assertEquals("dismissTeam", notice(notes.get(3)).getJSONObject("attach").getString("type"));
    }

    /**
     * Parses the JSON between the first '(' and the last ')' of a recorded call.
     */
    private static JSONObject notice(String url) throws Exception {
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }
}
