/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;

/**
 * VoIP calls. Incoming calls come from the server side (ECServer.incomingCall); answering,
 * rejecting and releasing them is reported through the listener's onCallEvents.
 */
public class ECVoIPCallManager {
    public enum CallType { VOICE, VIDEO }

    public enum ECCallState { ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED }

    /** A call as the events report it; reason is the failure or release code (0 for a plain hang-up). */
    public static class VoIPCall {
        public String callId, caller, called;
        public CallType callType;
        public ECCallState callState;
        public int reason;
        /** Meeting the call invites to, if any. */
        String meetingNo;
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);

        void onVideoRatioChanged(VideoRatio ratio);

        void onDtmfReceived(String callId, char dtmfCode);

        void onSwitchCallMediaTypeRequest(String callId, CallType type);

        void onSwitchCallMediaTypeResponse(String callId, CallType type);

        void onMediaDestinationChanged(VoipMediaChangedInfo info);
    }

    public interface OnMakeCallBackListener {
        void onMakeCallback(ECError error, String caller, String called);
    }

    OnVoIPListener listener;

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    /** Answers a ringing call (ECCALL_ANSWERED); a meeting call also joins its meeting. */
    public void acceptCall(String callId) {
        VoIPCall call = ECServer.calls.get(callId);
        if (call == null || ECDevice.account == null) {
            failed(callId);
            return;
        }
        call.callState = ECCallState.ECCALL_ANSWERED;
        ECServer.Meeting m = call.meetingNo == null ? null : ECServer.meetings.get(call.meetingNo);
        if (m != null) {
            m.invited.remove(ECDevice.account);
            ECServer.joinMeeting(m, ECDevice.account, false, ECVoiceMeetingMember.MemberType.MEMBER);
        }
        event(call);
    }

    /** Refuses a call with the given reason: the call ends (ECCALL_RELEASED carrying the reason). */
    public void rejectCall(String callId, int reason) {
        VoIPCall call = ECServer.calls.remove(callId);
        if (call == null) {
            failed(callId);
            return;
        }
        call.callState = ECCallState.ECCALL_RELEASED;
        call.reason = reason;
        event(call);
    }

    /** Hangs up a call that is still going (ECCALL_RELEASED); an ended call is left alone. */
    public void releaseCall(String callId) {
        VoIPCall call = ECServer.calls.remove(callId);
        if (call != null) {
            call.callState = ECCallState.ECCALL_RELEASED;
            event(call);
        }
    }

    private void failed(String callId) {
        VoIPCall call = new VoIPCall();
        call.callId = callId;
        call.callState = ECCallState.ECCALL_FAILED;
        call.reason = ECServer.ERR_NOT_FOUND;
        event(call);
    }

    void event(VoIPCall call) {
        if (listener != null) {
            listener.onCallEvents(call);
        }
    }
}
