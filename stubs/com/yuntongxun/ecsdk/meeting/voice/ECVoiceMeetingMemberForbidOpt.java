/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

/** A member may now speak or listen, or not. */
public class ECVoiceMeetingMemberForbidOpt extends ECVoiceMeetingMsg {
    public String getWho() {
        return whos[0];
    }

    public ForbidOptions getForbid() {
        return forbid;
    }
}
