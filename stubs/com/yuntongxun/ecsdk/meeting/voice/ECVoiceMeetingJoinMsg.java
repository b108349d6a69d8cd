/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

/** Members joined the meeting. */
public class ECVoiceMeetingJoinMsg extends ECVoiceMeetingMsg {
    public String[] getWhos() {
        return whos;
    }
}
