/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

/** The meeting was interrupted. */
public class ECVoiceMeetingCutMsg extends ECVoiceMeetingMsg {
}
