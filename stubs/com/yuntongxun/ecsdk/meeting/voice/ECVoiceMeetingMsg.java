/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.meeting.voice;

import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;

/**
 * A voice meeting message. The subclass matches the type (see create); a DELETE message is this
 * class itself.
 */
public class ECVoiceMeetingMsg extends ECMeetingMsg {
    public enum ECVoiceMeetingMsgType { JOIN, EXIT, DELETE, REMOVE_MEMBER, REJECT, CUT, SPEAK_OPT, TRANSFORM_STATE }

    protected ECVoiceMeetingMsgType msgType;
    protected String meetingNo, sender, receiver;
    protected boolean mobile;
    /** Members the message is about; the forbid state and role fields of SPEAK_OPT and TRANSFORM_STATE. */
    protected String[] whos;
    protected ForbidOptions forbid;
    protected String confRole, userData;
    protected int memType;

    ECVoiceMeetingMsg() {
    }

    /** Server side: builds the message of the given type. */
    public static ECVoiceMeetingMsg create(ECVoiceMeetingMsgType type, String meetingNo, boolean mobile,
            String sender, String receiver, String[] whos, ForbidOptions forbid, String confRole,
            String userData, int memType) {
        ECVoiceMeetingMsg m;
        switch (type) {
            case JOIN: m = new ECVoiceMeetingJoinMsg(); break;
            case EXIT: m = new ECVoiceMeetingExitMsg(); break;
            case REMOVE_MEMBER: m = new ECVoiceMeetingRemoveMemberMsg(); break;
            case REJECT: m = new ECVoiceMeetingRejectMsg(); break;
            case CUT: m = new ECVoiceMeetingCutMsg(); break;
            case SPEAK_OPT: m = new ECVoiceMeetingMemberForbidOpt(); break;
            case TRANSFORM_STATE: m = new ECVoiceMeetingTransformMemberMsg(); break;
            default: m = new ECVoiceMeetingMsg(); break;
        }
        m.msgType = type;
        m.meetingNo = meetingNo;
        m.mobile = mobile;
        m.sender = sender;
        m.receiver = receiver;
        m.whos = whos;
        m.forbid = forbid;
        m.confRole = confRole;
        m.userData = userData;
        m.memType = memType;
        return m;
    }

    public ECVoiceMeetingMsgType getMsgType() {
        return msgType;
    }

    public String getMeetingNo() {
        return meetingNo;
    }

    public boolean isMobile() {
        return mobile;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }
}
