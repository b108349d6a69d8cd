/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

/** Members left the meeting. */
public class ECVoiceMeetingExitMsg extends ECVoiceMeetingMsg {
    public String[] getWhos() {
        return whos;
    }
}
