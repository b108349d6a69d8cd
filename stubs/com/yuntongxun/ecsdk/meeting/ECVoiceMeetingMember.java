/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting;

/** A member of a voice meeting, as ECMeetingManager.queryMeetingMembersByType lists it. */
public class ECVoiceMeetingMember {
    public enum MemberType { CREATOR, MEMBER }

    private final String meetingNo, number;
    private final boolean mobile;
    private final MemberType type;
    private final ECMeetingMsg.ForbidOptions forbid;

    public ECVoiceMeetingMember(String meetingNo, String number, boolean mobile, MemberType type,
            ECMeetingMsg.ForbidOptions forbid) {
        this.meetingNo = meetingNo;
        this.number = number;
        this.mobile = mobile;
        this.type = type;
        this.forbid = forbid;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public String getNumber() {
        return number;
    }

    public boolean isMobile() {
        return mobile;
    }

    public MemberType getType() {
        return type;
    }

    public ECMeetingMsg.ForbidOptions getForbid() {
        return forbid;
    }
}
