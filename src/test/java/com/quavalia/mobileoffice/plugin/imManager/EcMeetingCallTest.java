/*
 * Robolectric tests of voice meetings and incoming VoIP calls, driven through the page bridge
 * while logged in as me. startVoiceMeetingList answers the meeting number that every later meeting
 * call needs. ECServer calls push joins, speak options, member state, removals and deletions, and
 * the page hears each as a refreshVoipMeetingMember call. Incoming calls come from
 * ECServer.incomingCall, and the main looper is idled before checking the started activity and the
 * onVoipMeetingListener call. The message helper percent-decodes a recorded javascript: URL and
 * parses its argument as JSON.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.content.Intent;
import android.net.Uri;

import com.quavalia.mobileoffice.MainActivity;
import com.quavalia.mobileoffice.Page;
import com.yuntongxun.ecsdk.ECServer;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg.ECVoiceMeetingMsgType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 and 23: ECSDK voice meetings and incoming VoIP calls. */
@RunWith(RobolectricTestRunner.class)
public class EcMeetingCallTest {
    private Page page;

    @Before
    public void start() throws Exception {
        page = Page.ecPage();
        // Meeting and call tests all need me logged in; the test stops here if login fails.
        assertTrue(page.ecLogin("pw").ok());
    }

    private JSONObject meetingNo(String no) throws Exception {
        // Every meeting call is keyed by meetingNo; callers chain further put calls onto the
        // returned object.
        return new JSONObject().put("meetingNo", no);
    }

    private JSONArray members(String no) throws Exception {
        // Answers the member array; for a deleted meeting the message is the ERR_NOT_FOUND code,
        // which this parse would throw on, so the tests query that case directly.
        return new JSONArray(page.ec("queryMeetingMembers", meetingNo(no)).message());
    }

    private String incomingCall(String meeting) {
        // ann calls me by voice with name "Ann%20B", number "138", the given meeting and user data
        // "ud"; the test expects callName to still read "Ann%20B" after message() decodes the URL
        // once.
        String callId = ECServer.incomingCall("ann", ECVoIPCallManager.CallType.VOICE, "Ann%20B", "138", meeting, "ud");
        // Runs what is queued on the main looper so the call's effects on the page and the
        // activity stack are in place before the test checks them.
        ShadowLooper.idleMainLooper();
        return callId;
    }

    @Test
    public void runsAVoiceMeeting() throws Exception {
        String no = new JSONObject(page.ec("startVoiceMeetingList", new JSONObject().put("title", "Weekly")).message()).getString("meetingNo");
        assertTrue(page.ec("inviteMembersJoinToVoiceMeeting", meetingNo(no).put("meetingType", "VOIP").put("memberStr", "bob,carl")
                .put("userData", "u")).ok());
        // The false flag comes back as isMobile; a JOIN push has msgType 0, sender bob, and the
        // joined accounts comma-joined in memberVOIP.
        ECServer.meetingMessage(ECVoiceMeetingMsgType.JOIN, no, false, "bob", "carl");
        assertEquals(List.of("javascript:jsInterface.refreshVoipMeetingMember({\"msgType\":0,\"isMobile\":false,\"meetingNo\":\""
                + no + "\",\"receiver\":\"me\",\"sender\":\"bob\",\"memberVOIP\":\"bob,carl\"})"), page.jsCalls("refreshVoipMeetingMember"));
        // The creator me counts as a member, so after bob and carl join there are three, with bob
        // at index 1, able to speak and listen.
        JSONArray all = members(no);
        assertEquals(3, all.length());
        assertEquals("bob", all.getJSONObject(1).getString("memberVOIP"));
        assertTrue(all.getJSONObject(1).getBoolean("isSpeak"));
        assertTrue(all.getJSONObject(1).getBoolean("isListen"));

        // Setting isSpeak false for bob leaves isListen true: only the given flag changes.
        assertTrue(page.ec("setMemberSpeakListen", meetingNo(no).put("memberVOIP", "bob").put("isSpeak", false)).ok());
        assertFalse(members(no).getJSONObject(1).getBoolean("isSpeak"));
        assertTrue(members(no).getJSONObject(1).getBoolean("isListen"));
        // Removing carl leaves me and bob.
        assertTrue(page.ec("onRemoveMemberFromMeeting", meetingNo(no).put("memberVOIP", "carl")).ok());
        assertEquals(2, members(no).length());

        // After deletion the meeting is not found; exitMeeting with an empty callId still answers
        // ok.
        assertTrue(page.ec("deleteMultiMeetingByType", meetingNo(no)).ok());
        assertEquals(String.valueOf(ECServer.ERR_NOT_FOUND), page.ec("queryMeetingMembers", meetingNo(no)).message());
        assertTrue(page.ec("exitMeeting", new JSONObject().put("callId", "")).ok());
    }

    @Test
    public void exitingAMeetingItCreatedEndsIt() throws Exception {
        String no = new JSONObject(page.ec("startVoiceMeetingList", new JSONObject().put("title", "T")).message()).getString("meetingNo");
        // A voice meeting counts its creator me as its only member, and me exiting ends the
        // meeting.
        assertEquals(1, members(no).length());
        assertTrue(page.ec("exitMeeting", new JSONObject().put("callId", "")).ok());
        assertEquals(String.valueOf(ECServer.ERR_NOT_FOUND), page.ec("queryMeetingMembers", meetingNo(no)).message());
        // A PHONE meeting starts with no members at all, not even its creator.
        String phone = new JSONObject(page.ec("startVoiceMeetingList", new JSONObject().put("meetingType", "PHONE")).message()).getString("meetingNo");
        assertEquals(0, members(phone).length());
    }

    @Test
    public void meetingMessagesCarryTheFieldsOfTheirType() throws Exception {
        String no = new JSONObject(page.ec("startVoiceMeetingList", new JSONObject().put("title", "T")).message()).getString("meetingNo");
        // Five pushes give five refreshVoipMeetingMember calls in the same order: join, speak
        // option (msgType 6), member state (msgType 7), removal, then deletion (msgType 2).
        ECServer.meetingMessage(ECVoiceMeetingMsgType.JOIN, no, true, "bob");
        // bob's speak option is set to speak false and listen true, matching the flags read from
        // the second call.
        ECServer.meetingSpeakOpt(no, "bob", false, true);
        // The state push carries role "host", user data "ud" and memType 2.
        ECServer.meetingMemberState(no, "bob", "host", "ud", 2);
        ECServer.meetingMessage(ECVoiceMeetingMsgType.REMOVE_MEMBER, no, true, "bob");
        ECServer.meetingMessage(ECVoiceMeetingMsgType.DELETE, no, false);
        List<String> calls = page.jsCalls("refreshVoipMeetingMember");
        assertEquals(5, calls.size());
        JSONObject speak = message(calls.get(1));
        assertEquals(6, speak.getInt("msgType"));
        assertFalse(speak.getBoolean("isSpeak"));
        assertTrue(speak.getBoolean("isListen"));
        assertEquals("bob", speak.getString("memberVOIP"));
        JSONObject state = message(calls.get(2));
        assertEquals(7, state.getInt("msgType"));
        assertEquals("host", state.getString("confRole"));
        assertEquals("ud", state.getString("userData"));
        assertEquals(2, state.getInt("memType"));
        assertEquals("bob", message(calls.get(3)).getString("memberVOIP"));
        assertEquals(2, message(calls.get(4)).getInt("msgType"));
        assertEquals(no, message(calls.get(4)).getString("meetingNo"));
    }

    /** The argument of a javascript: URL, percent-decoded first as the WebView does. */
    private static JSONObject message(String url) throws Exception {
        url = Uri.decode(url);
        // Takes the text after the first '(' up to but not including the last character, e.g.
        // "javascript:jsInterface.f({"a":1})" gives {"a":1}.
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1));
    }

    @Test
    public void deviceStateTogglesSpeakerAndMute() throws Exception {
        // Speaker and mute both start off; setDeviceState answers the full state after each
        // change.
        JSONObject state = new JSONObject(page.ec("getDeviceState", new JSONObject()).message());
        assertFalse(state.getBoolean("speakerState"));
        assertFalse(state.getBoolean("muteState"));
        state = new JSONObject(page.ec("setDeviceState", new JSONObject().put("isSpeaker", true)).message());
        assertTrue(state.getBoolean("speakerState"));
        assertFalse(state.getBoolean("muteState"));
        state = new JSONObject(page.ec("setDeviceState", new JSONObject().put("isSpeaker", false)).message());
        assertTrue(state.getBoolean("muteState"));
        // isSpeaker true turned the speaker on and isSpeaker false then turned mute on; isSpeaker
        // true again turns the speaker off, so repeated calls toggle rather than set.
        state = new JSONObject(page.ec("setDeviceState", new JSONObject().put("isSpeaker", true)).message());
        assertFalse(state.getBoolean("speakerState"));
    }

    @Test
    public void anIncomingCallOpensTheAppAndIsAnswered() throws Exception {
        String callId = incomingCall("m9");
        // The incoming call must have started MainActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        JSONObject call = message(page.jsCalls("onVoipMeetingListener").get(0));
        assertEquals(callId, call.getString("callId"));
        assertEquals("ann", call.getString("callNumber"));
        assertEquals("Ann%20B", call.getString("callName"));
        assertEquals("m9", call.getString("meetingNo"));
        assertEquals("ud", call.getString("userData"));

        // Answering with the call id and meeting number replies with the same id, caller ann and
        // called me.
        JSONObject answered = new JSONObject(page.ec("receiveVoipCall", new JSONObject().put("callId", callId).put("meetingNo", "m9")).message());
        assertEquals(callId, answered.getString("callId"));
        assertEquals("ann", answered.getString("caller"));
        assertEquals("me", answered.getString("called"));
    }

    @Test
    public void aRejectedCallAnswersTheReasonAndIsReleased() throws Exception {
        String callId = incomingCall(null);
        // Rejecting answers JSON with reason 175486 and pushes onVoipCallReleasedListener with no
        // argument.
        Page.Callback cb = page.ec("rejectVoipCall", new JSONObject().put("callId", callId));
        assertEquals(175486, new JSONObject(cb.message()).getInt("reason"));
        assertEquals(List.of("javascript:jsInterface.onVoipCallReleasedListener()"), page.jsCalls("onVoipCallReleasedListener"));
    }

    @Test
    public void aCallAnsweredAfterARejectedOneEndsWithoutAFailure() throws Exception {
        page.ec("rejectVoipCall", new JSONObject().put("callId", incomingCall(null)));
        String callId = incomingCall(null);
        // After a rejected call, a new call is answered and then hung up by the server; the
        // receive callback must keep one answer, the call's id, with no failure added after it.
        Page.Callback cb = page.ec("receiveVoipCall", new JSONObject().put("callId", callId));
        ECServer.hangUp(callId);
        assertEquals(1, cb.results.size());
        assertEquals(callId, new JSONObject(cb.message()).getString("callId"));
    }
}
