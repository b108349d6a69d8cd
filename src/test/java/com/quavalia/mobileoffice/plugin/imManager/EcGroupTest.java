/*
 * Robolectric tests that drive group calls through the page's ec bridge and check the JSON the
 * page gets back. Each test starts from a fresh ec page logged in as me with "pw". ECServer static
 * calls act for the other accounts (ann, bob, carl, dan) and push their invitations, applications
 * and changes. Helpers create a group, reduce a JSON array answer to the values of one key, and
 * parse the receiveNoticeMessage URLs the page recorded, indexed in arrival order. The list
 * assertions expect answers in a fixed order: creation order for groups and join order for
 * members.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import com.quavalia.mobileoffice.Page;
import com.yuntongxun.ecsdk.ECServer;
import com.yuntongxun.ecsdk.im.ECGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.quavalia.mobileoffice.Page.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 20: ECSDK groups through IMGroupHelper, and pushed group notices. */
@RunWith(RobolectricTestRunner.class)
public class EcGroupTest {
    /**
     * Rebuilt before every test by start, so no state carries over between tests.
     */
    private Page page;

    @Before
    public void start() throws Exception {
        page = Page.ecPage();
        // Every group call below acts as me, so the test stops here if this login fails.
        assertTrue(page.ecLogin("pw").ok());
    }

    /**
     * Creates a group owned by me with scope NORMAL and the given permission, declared as "about
     * <name>", and returns the answered group; for example create("Team", "AUTO_JOIN", false)
     * gives an object whose groupId the tests reuse and whose owner is "me".
     */
    private JSONObject create(String name, String permission, boolean discuss) throws Exception {
        return new JSONObject(page.ec("createGroup", params("groupName", name, "groupDeclare", "about " + name, "groupScope", "NORMAL",
                "groupPermission", permission, "groupOwner", "me", "isDiscuss", discuss)).message());
    }

    /** Values of one key across the answered JSON array. */
    private List<String> list(Page.Callback cb, String key) throws Exception {
        // The answer must be a JSON array; an error code answered instead makes this constructor
        // throw JSONException, which fails the test.
        JSONArray a = new JSONArray(cb.message());
        List<String> values = new ArrayList<>();
        // optString yields an empty string for an element lacking the key, so a missing field
        // shows up as "" in the list rather than throwing.
        for (int i = 0; i < a.length(); i++) values.add(a.getJSONObject(i).optString(key));
        return values;
    }

    private List<String> members(String groupId) throws Exception {
        // Member accounts in the order the server lists them, e.g. [me, bob, dan] after bob and
        // dan join a group me created.
        return list(page.ec("queryGroupMembers", params("groupId", groupId)), "voipAccount");
    }

    private List<String> myGroups() throws Exception {
        // groupTarget "all" lists ordinary and discussion groups together; "group" and "discuss"
        // narrow it to one kind, as the first test shows.
        return list(page.ec("queryPersonalGroupList", params("groupTarget", "all")), "groupId");
    }

    private JSONObject notice(int index) throws Exception {
        // Notices are recorded in arrival order, so index 0 is the first notice pushed since this
        // page was built.
        String url = page.jsCalls("receiveNoticeMessage").get(index);
        // Cuts off the fixed call prefix and the closing parenthesis to leave the JSON argument;
        // the URL is parsed as recorded, without percent-decoding.
        return new JSONObject(url.substring("javascript:jsInterface.receiveNoticeMessage(".length(), url.length() - 1));
    }

    @Test
    public void createsListsSearchesModifiesAndDisbandsGroups() throws Exception {
        // Team is an ordinary group and Talk a discussion group; the queries below expect them
        // split by kind and, for "all", in creation order.
        JSONObject team = create("Team", "AUTO_JOIN", false);
        String id = team.getString("groupId");
        assertEquals("me", team.getString("owner"));
        String talk = create("Talk", "AUTO_JOIN", true).getString("groupId");
        assertEquals(List.of(talk), list(page.ec("queryPersonalGroupList", params("groupTarget", "discuss")), "groupId"));
        assertEquals(List.of(id), list(page.ec("queryPersonalGroupList", params("groupTarget", "group")), "groupId"));
        assertEquals(List.of(id, talk), myGroups());
        // searchType true matches the keyword against group ids, so Team's exact id finds only
        // Team.
        assertEquals(List.of(id), list(page.ec("searchGroup", params("keyWords", id, "searchType", true)), "groupId"));
        // searchType false matches names by substring: "ea" occurs in "Team" but not in "Talk".
        assertEquals(List.of("Team"), list(page.ec("searchGroup", params("keyWords", "ea", "searchType", false)), "name"));

        // modifyGroupInfo answers the updated group, so the new name can be checked without
        // another query.
        JSONObject changed = new JSONObject(page.ec("modifyGroupInfo", params("groupId", id, "groupName", "Crew", "groupDeclare", "new",
                "groupPermission", "NEED_AUTH", "isDiscuss", false)).message());
        assertEquals("Crew", changed.getString("name"));
        // With checked true the detail below reports isNotice false, so the two flags hold
        // opposite values.
        assertTrue(page.ec("setGroupMsgRule", params("groupId", id, "checked", true)).ok());
        JSONObject detail = new JSONObject(page.ec("getGroupDetail", params("groupId", id)).message());
        assertEquals("Crew", detail.getString("name"));
        assertEquals("new", detail.getString("declare"));
        assertEquals("NEED_AUTH", detail.getString("permission"));
        assertFalse(detail.getBoolean("isNotice"));

        // After disbanding, only Talk remains in me's groups, and a detail lookup fails with the
        // ERR_NOT_FOUND code as its message text.
        assertTrue(page.ec("disbandGroup", params("groupId", id)).ok());
        assertEquals(List.of(talk), myGroups());
        Page.Callback gone = page.ec("getGroupDetail", params("groupId", id));
        assertFalse(gone.ok());
        assertEquals(String.valueOf(ECServer.ERR_NOT_FOUND), gone.message());
    }

    @Test
    public void ownerManagesMembers() throws Exception {
        String id = create("Team", "NEED_AUTH", false).getString("groupId");
        // Inviting into a NEED_AUTH group does not add anyone yet: bob and carl are not members
        // until they accept, so only me is listed.
        assertTrue(page.ec("inviteMembers", params("groupId", id, "member", "bob,carl")).ok());
        assertEquals(List.of("me"), members(id));
        // bob accepts on the server side; carl never answers and so never appears among the
        // members.
        ECServer.answerInvitation(id, "bob", true);
        ECServer.applyJoinGroup(id, "dan", "Dan", "let me in");
        // askType 2 accepts dan's application; askTypesMapOntoAnswers shows that 1 refuses and 7
        // is rejected as a bad parameter.
        assertTrue(page.ec("dealAskJoinGroupRequest", params("groupId", id, "proposer", "dan", "askType", 2)).ok());
        assertEquals(List.of("me", "bob", "dan"), members(id));

        assertTrue(page.ec("forbidGroupMemberSpeak", params("groupId", id, "member", "bob", "isBan", true)).ok());
        // isBan is read per member in list order as a string, so only bob, the second member, is
        // banned.
        assertEquals(List.of("false", "true", "false"), list(page.ec("queryGroupMembers", params("groupId", id)), "isBan"));
        // modifyGroupMember answers the updated member card, including the display name and phone
        // given here.
        JSONObject card = new JSONObject(page.ec("modifyGroupMember", params("groupId", id, "member", "bob", "displayName", "Bobby",
                "sex", 1, "remark", "r", "tel", "123")).message());
        assertEquals("Bobby", card.getString("displayName"));
        assertEquals("123", card.getString("tel"));
        assertTrue(page.ec("deleteGroupMember", params("groupId", id, "member", "dan")).ok());
        assertEquals(List.of("me", "bob"), members(id));
        // me's display name reads "Me" though nothing here set it, while bob's reads the "Bobby"
        // set above.
        assertEquals(List.of("Me", "Bobby"), list(page.ec("queryGroupMembers", params("groupId", id)), "displayName"));
    }

    @Test
    public void joinsAnswersInvitationsAndQuitsOthersGroups() throws Exception {
        // ann creates an AUTO_JOIN group that already holds bob; me applying is admitted at once
        // and listed after the existing members.
        String open = ECServer.createGroup("ann", "Open", ECGroup.Permission.AUTO_JOIN, false, "bob");
        assertTrue(page.ec("applyJoinGroup", params("groupId", open, "userName", "Me", "member", "me", "permission", 1)).ok());
        assertEquals(List.of("ann", "bob", "me"), members(open));
        String club = ECServer.createGroup("ann", "Club", ECGroup.Permission.NEED_AUTH, false);
        // ann invites me into a NEED_AUTH group; askType 2 accepts, placing club after open in
        // me's groups.
        ECServer.inviteToGroup(club, "ann", "me", "come", true);
        assertTrue(page.ec("dealInviteJoinGroupRequest", params("groupId", club, "inviter", "ann", "askType", 2)).ok());
        assertEquals(List.of(open, club), myGroups());
        // Quitting open leaves only club in me's list.
        assertTrue(page.ec("quitGroup", params("groupId", open)).ok());
        assertEquals(List.of(club), myGroups());
    }

    @Test
    public void groupParamsMapOntoTheGroup() throws Exception {
        // Name and declaration are trimmed, and known scope and permission names carry over
        // unchanged, e.g. "  Padded " becomes "Padded".
        JSONObject g = new JSONObject(page.ec("createGroup", params("groupName", "  Padded ", "groupDeclare", " d ", "groupScope", "VIP_SENIOR",
                "groupPermission", "PRIVATE", "isDiscuss", true)).message());
        assertEquals("Padded", g.getString("name"));
        assertEquals("d", g.getString("declare"));
        assertEquals("VIP_SENIOR", g.getString("scope"));
        assertEquals("PRIVATE", g.getString("permission"));
        assertTrue(g.getBoolean("isDiscuss"));
        // Unknown scope and permission names, including the lower-case "open", map to NONE instead
        // of failing the create.
        JSONObject other = new JSONObject(page.ec("createGroup", params("groupName", "X", "groupScope", "huge", "groupPermission", "open",
                "isDiscuss", false)).message());
        assertEquals("NONE", other.getString("scope"));
        assertEquals("NONE", other.getString("permission"));
        // without isDiscuss nothing is taken over, so the group has no name
        assertEquals(String.valueOf(ECServer.ERR_PARAMS), page.ec("createGroup", params("groupName", "Y")).message());
    }

    @Test
    public void askTypesMapOntoAnswers() throws Exception {
        String id = create("Team", "NEED_AUTH", false).getString("groupId");
        ECServer.applyJoinGroup(id, "bob", "Bob", "hi");
        // An askType outside the accepted values answers ERR_PARAMS and leaves bob's application
        // open, so it can still be answered on the next line.
        assertEquals(String.valueOf(ECServer.ERR_PARAMS), page.ec("dealAskJoinGroupRequest", params("groupId", id, "proposer", "bob", "askType", 7)).message());
        // askType 1 refuses: bob is not added, so me stays the only member.
        assertTrue(page.ec("dealAskJoinGroupRequest", params("groupId", id, "proposer", "bob", "askType", 1)).ok());
        assertEquals(List.of("me"), members(id));
        String club = ECServer.createGroup("ann", "Club", ECGroup.Permission.NEED_AUTH, false);
        ECServer.inviteToGroup(club, "ann", "me", "come", true);
        // Refusing ann's invitation with askType 1 keeps club out of me's groups, leaving only
        // Team.
        assertTrue(page.ec("dealInviteJoinGroupRequest", params("groupId", club, "inviter", "ann", "askType", 1)).ok());
        assertEquals(List.of(id), myGroups());
    }

    @Test
    public void pushedNoticesReachThePageWithTheirFields() throws Exception {
        String mine = create("Team", "NEED_AUTH", false).getString("groupId");
        // bob's application to me's NEED_AUTH group arrives at once as the first notice, msgType
        // 1, carrying bob's account, nickname and declared text.
        ECServer.applyJoinGroup(mine, "bob", "Bob", "hi");
        JSONObject propose = notice(0);
        assertEquals(1, propose.getInt("msgType"));
        assertEquals(mine, propose.getString("groupId"));
        assertEquals("Team", propose.getString("groupName"));
        assertEquals("bob", propose.getString("member"));
        assertEquals("Bob", propose.getString("nickName"));
        assertEquals("hi", propose.getString("declared"));

        // me is a member of ann's group, so carl's removal reaches me as the second notice with
        // msgType 6.
        String club = ECServer.createGroup("ann", "Club", ECGroup.Permission.AUTO_JOIN, false, "me", "carl");
        ECServer.removeGroupMember(club, "carl");
        JSONObject removed = notice(1);
        assertEquals(6, removed.getInt("msgType"));
        assertEquals("carl", removed.getString("member"));
        assertEquals("carl", removed.getString("nickName")); // no nickname: the account stands in
        // Renaming pushes msgType 8; its declared field is itself a JSON string holding the
        // change, and its confirm flag is SYSTEM_MESSAGE_NEED_REPLAY.
        ECServer.modifyGroup(club, "Club2", null);
        JSONObject modified = notice(2);
        assertEquals(8, modified.getInt("msgType"));
        assertEquals("Club2", modified.getString("groupName"));
        assertEquals("Club2", new JSONObject(modified.getString("declared")).getString("groupName"));
        assertEquals(IMGroupNoticeHelper.SYSTEM_MESSAGE_NEED_REPLAY, modified.getInt("confirm"));
        // Making me the owner pushes msgType 9, with ann as sender and me as the member, nicknamed
        // "Me".
        ECServer.changeGroupOwner(club, "me");
        JSONObject admin = notice(3);
        assertEquals(9, admin.getInt("msgType"));
        assertEquals(club, admin.getString("groupId"));
        assertEquals("Club2", admin.getString("groupName"));
        assertEquals("me", admin.getString("member"));
        assertEquals("Me", admin.getString("nickName"));
        assertEquals("ann", admin.getString("sender"));
    }
}
