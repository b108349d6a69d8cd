/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

/** The meeting creator removed a member. */
public class ECVoiceMeetingRemoveMemberMsg extends ECVoiceMeetingMsg {
    public String getWho() {
        return whos[0];
    }
}
