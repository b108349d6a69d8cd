/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.ECServer.Meeting;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;

import java.util.ArrayList;
import java.util.List;

/** Voice meetings kept by the server side; the device is in at most one meeting at a time. */
public class ECMeetingManager {
    public enum ECMeetingType { MEETING_MULTI_VOICE }

    public enum ECSpeakListenType { MUTE_ON, MUTE_OFF }

    public static class ECCreateMeetingParams {
        public enum ToneMode { NONE }

        String name, pwd;
        boolean autoClose, autoDelete, autoJoin;
        ToneMode tone;

        public static class Builder {
            private final ECCreateMeetingParams params = new ECCreateMeetingParams();

            public Builder setMeetingName(String name) {
                params.name = name;
                return this;
            }

            public Builder setMeetingPwd(String pwd) {
                params.pwd = pwd;
                return this;
            }

            /** The meeting ends when its creator leaves. */
            public Builder setIsAutoClose(boolean autoClose) {
                params.autoClose = autoClose;
                return this;
            }

            public Builder setVoiceMod(ToneMode tone) {
                params.tone = tone;
                return this;
            }

            /** The meeting ends when its last member leaves. */
            public Builder setIsAutoDelete(boolean autoDelete) {
                params.autoDelete = autoDelete;
                return this;
            }

            /** The creator joins the meeting it creates. */
            public Builder setIsAutoJoin(boolean autoJoin) {
                params.autoJoin = autoJoin;
                return this;
            }

            public ECCreateMeetingParams create() {
                return params;
            }
        }
    }

    public interface OnCreateOrJoinMeetingListener {
        void onCreateOrJoinMeeting(ECError reason, String meetingNo);
    }

    public interface OnInviteMembersJoinToMeetingListener {
        void onInviteMembersJoinToMeeting(ECError reason, String meetingNo);
    }

    public interface OnQueryMeetingMembersListener<T> {
        void onQueryMeetingMembers(ECError reason, List<T> members);
    }

    public interface OnDeleteMeetingListener {
        void onMeetingDismiss(ECError reason, String meetingNo);
    }

    public interface OnRemoveMemberFromMeetingListener {
        void onRemoveMemberFromMeeting(ECError reason, String member);
    }

    public interface OnSetMemberSpeakListenListener {
        void onSetMemberSpeakListenResult(ECError reason, String meetingNo);
    }

    OnMeetingListener listener;

    ECMeetingManager() {
    }

    public void setOnMeetingListener(OnMeetingListener listener) {
        this.listener = listener;
    }

    /**
     * As in ECGroupManager, this stub answers the listener synchronously, before returning, from
     * ECServer's in-memory meetings rather than after a server round trip. The type argument and
     * the params' password and tone are not used.
     */
    public void createMultiMeetingByType(ECCreateMeetingParams params, ECMeetingType type, OnCreateOrJoinMeetingListener l) {
        String me = ECDevice.account;
        if (me == null) {
            l.onCreateOrJoinMeeting(ECServer.notLoggedIn(), null);
            return;
        }
        Meeting m = new Meeting(ECServer.nextId("8"), params.name, me, params.autoClose, params.autoDelete);
        ECServer.meetings.put(m.no, m);
        if (params.autoJoin) {
            ECServer.joinMeeting(m, me, false, ECVoiceMeetingMember.MemberType.CREATOR);
        }
        l.onCreateOrJoinMeeting(ECServer.ok(), m.no);
    }

    /** Invites accounts (or phones, isLandingCall) of a meeting; they join when they answer. */
    public void inviteMembersJoinToMeeting(String meetingNo, String[] members, boolean isLandingCall, String appData,
            String userData, String displayNumber, OnInviteMembersJoinToMeetingListener l) {
        Meeting m = ECServer.meetings.get(meetingNo);
        ECError error = ECServer.check(m, false);
        if (error == null && (members == null || members.length == 0)) {
            error = ECServer.error(ECServer.ERR_PARAMS, "no members to invite");
        }
        if (error == null) {
            for (String member : members) {
                m.invited.put(member, isLandingCall);
            }
        }
        l.onInviteMembersJoinToMeeting(error == null ? ECServer.ok() : error, meetingNo);
    }

    public void queryMeetingMembersByType(String meetingNo, ECMeetingType type,
            OnQueryMeetingMembersListener<ECVoiceMeetingMember> l) {
        Meeting m = ECServer.meetings.get(meetingNo);
        ECError error = ECServer.check(m, false);
        l.onQueryMeetingMembers(error == null ? ECServer.ok() : error,
                error == null ? new ArrayList<ECVoiceMeetingMember>(m.members.values()) : null);
    }

    /** The creator ends the meeting. */
    public void deleteMultiMeetingByType(ECMeetingType type, String meetingNo, OnDeleteMeetingListener l) {
        ECError error = ECServer.check(ECServer.meetings.get(meetingNo), true);
        if (error == null) {
            ECServer.endMeeting(meetingNo);
        }
        l.onMeetingDismiss(error == null ? ECServer.ok() : error, meetingNo);
    }

    /** The device leaves the meeting it is in (if any). */
    public void exitMeeting(ECMeetingType type) {
        Meeting m = ECServer.meeting == null ? null : ECServer.meetings.get(ECServer.meeting);
        String me = ECDevice.account;
        ECServer.meeting = null;
        if (m != null) {
            m.members.remove(me);
            if (m.autoDelete && m.members.isEmpty() || m.autoClose && m.creator.equals(me)) {
                ECServer.endMeeting(m.no);
            }
        }
    }

    /** The creator removes a member. */
    public void removeMemberFromMultiMeetingByType(ECMeetingType type, String meetingNo, String member, boolean isMobile,
            OnRemoveMemberFromMeetingListener l) {
        Meeting m = ECServer.meetings.get(meetingNo);
        ECError error = memberCheck(m, member);
        if (error == null) {
            m.members.remove(member);
        }
        l.onRemoveMemberFromMeeting(error == null ? ECServer.ok() : error, member);
    }

    /** The creator mutes (MUTE_ON) or unmutes a member, addressed as a VoIP account or as a phone. */
    public void setMemberSpeakListen(ECVoipAccount account, ECSpeakListenType type, String meetingNo,
            ECMeetingType meetingType, OnSetMemberSpeakListenListener l) {
        Meeting m = ECServer.meetings.get(meetingNo);
        ECError error = memberCheck(m, account.account);
        if (error == null && m.members.get(account.account).isMobile() == account.voip) {
            error = ECServer.error(ECServer.ERR_NOT_FOUND, "no " + (account.voip ? "VoIP" : "phone") + " member " + account.account);
        }
        if (error == null) {
            ECVoiceMeetingMember old = m.members.get(account.account);
            m.members.put(old.getNumber(), new ECVoiceMeetingMember(m.no, old.getNumber(), old.isMobile(), old.getType(),
                    new ECMeetingMsg.ForbidOptions(type == ECSpeakListenType.MUTE_OFF, old.getForbid().canListen())));
        }
        l.onSetMemberSpeakListenResult(error == null ? ECServer.ok() : error, meetingNo);
    }

    private static ECError memberCheck(Meeting m, String member) {
        ECError error = ECServer.check(m, true);
        if (error == null && !m.members.containsKey(member)) {
            error = ECServer.error(ECServer.ERR_NOT_FOUND, "no member " + member);
        }
        return error;
    }
}
