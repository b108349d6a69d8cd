/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.intercom;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

/** Intercom meeting message; the stand-in holds voice meetings only and sends none. */
public class ECInterPhoneMeetingMsg extends ECMeetingMsg {
}
