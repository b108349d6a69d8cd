/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

/** An invited member refused to join. */
public class ECVoiceMeetingRejectMsg extends ECVoiceMeetingMsg {
    public String getWho() {
        return whos[0];
    }
}
