/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

/** Receives the meeting messages the server pushes (set with ECMeetingManager.setOnMeetingListener). */
public interface OnMeetingListener {
    void onVideoRatioChanged(VideoRatio ratio);

    void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);

    void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg);

    void onMeetingPermission(String permission);

    void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);
}
