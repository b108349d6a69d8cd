/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

/** A member changed state in the meeting (role, user data, member type). */
public class ECVoiceMeetingTransformMemberMsg extends ECVoiceMeetingMsg {
    public String getWho() {
        return whos[0];
    }

    public String getConfRole() {
        return confRole;
    }

    public String getUserdate() {
        return userData;
    }

    public int getMem_type() {
        return memType;
    }
}
