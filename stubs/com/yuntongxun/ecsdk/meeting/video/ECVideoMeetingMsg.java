/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.video;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

/** Video meeting message; the stand-in holds voice meetings only and sends none. */
public class ECVideoMeetingMsg extends ECMeetingMsg {
}
