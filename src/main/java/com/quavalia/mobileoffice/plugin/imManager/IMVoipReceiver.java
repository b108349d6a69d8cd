/*
 * Handles call broadcasts from the Yuntongxun VoIP SDK: onReceive reads call direction, type, ID
 * and caller from the intent extras and, for incoming calls, parses prefixed strings from the
 * remote info array into the call fields. For the "kyee.imkit.voipMeeting.receiver" action it
 * brings MainActivity forward and, for voice calls, sends the call details to the web front end as
 * "onVoipMeetingListener". The fields carry values from the parsing step to the JSON step within
 * onReceive.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavalia.mobileoffice.MainActivity;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName : IMVoipReceiver
 * @Description : 类描述： 接听来电，可视电话试例广播
 */
public class IMVoipReceiver extends BroadcastReceiver {

    private static final String TAG = "IMVoipReceiver";
    public static final String EXTRA_CALL_NAME = "com.quavalia.mobileoffice.VoIP_CALL_NAME";
    public static final String EXTRA_CALL_NUMBER = "com.quavalia.mobileoffice.VoIP_CALL_NUMBER";
    public static final String EXTRA_OUTGOING_CALL = "com.quavalia.mobileoffice.VoIP_OUTGOING_CALL";
    public static final String ACTION_VOICE_CALL = "com.quavalia.mobileoffice.intent.ACTION_VOICE_CALL";
    public static final String ACTION_VIDEO_CALL = "com.quavalia.mobileoffice.intent.ACTION_VIDEO_CALL";
    public static final String ACTION_CALLBACK_CALL = "com.quavalia.mobileoffice.intent.ACTION_VIDEO_CALLBACK";
    protected boolean mIncomingCall = false;
    protected ECVoIPCallManager.CallType mCallType = ECVoIPCallManager.CallType.VOICE;
    protected String mCallId;
    protected String mCallName;
    protected String mCallNumber;
    protected String mMeetingNo;
    protected int mMeetingType;
    protected String mPhoneNumber;
    protected String userData;
    private static final String KEY_NAME = "nickname";
    private static final String KEY_TEL = "tel";
    private static final String KEY_CONFIG = "confid";
    private static final String KEY_CONFIG_TYPE = "conftype";
    private static final String KEY_CONFIG_SUD = "sud";

    boolean isConnect = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as not outgoing, so a broadcast is treated as an incoming call by
        // default.
        mIncomingCall = !intent.getBooleanExtra(EXTRA_OUTGOING_CALL, false);
        mCallType = (ECVoIPCallManager.CallType) intent.getSerializableExtra("com.ccp.phone.call_type");
        mCallId = intent.getStringExtra("com.ccp.phone.callId");
        mCallNumber = intent.getStringExtra("com.ccp.phone.caller");

        if (mIncomingCall) {
            String[] infos = intent.getExtras().getStringArray("com.ccp.phone.remote");
            if (infos != null && infos.length > 0) {
                // Each entry is matched by prefix, e.g. one starting with "confid" sets mMeetingNo
                // through IMKitUtils.getLastwords with "=" as separator; entries with other
                // prefixes are ignored.
                for (String s : infos) {
                    if (s.startsWith(KEY_TEL)) {
                        mPhoneNumber = IMKitUtils.getLastwords(s, "=");
                    } else if (s.startsWith(KEY_NAME)) {
                        mCallName = IMKitUtils.getLastwords(s, "=");
                    } else if (s.startsWith(KEY_CONFIG)) {
                        mMeetingNo = IMKitUtils.getLastwords(s, "=");
                    } else if (s.startsWith(KEY_CONFIG_TYPE)) {
                        // parseInt throws NumberFormatException for a non-numeric conftype value,
                        // and nothing here catches it.
                        mMeetingType = Integer.parseInt(IMKitUtils.getLastwords(s, "="));
                    } else if (s.startsWith(KEY_CONFIG_SUD)) {
                        userData = IMKitUtils.getLastwords(s, "=");
                    }
                }
            }
        }
        if (intent.getAction().equals("kyee.imkit.voipMeeting.receiver")) {
            Intent intMain = new Intent(context, MainActivity.class);
            // NEW_TASK is required when starting an activity from a receiver's context, which is
            // not an activity.
            intMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intMain);
            if (mCallType == ECVoIPCallManager.CallType.VOICE) {
                JSONObject json = new JSONObject();
                try {
                    // put with a null value removes the key, so fields the parsing did not fill,
                    // such as those set only for incoming calls, are left out of the JSON.
                    json.put("callId", mCallId);
                    json.put("callNumber", mCallNumber);
                    json.put("userData", userData);
                    json.put("meetingNo", mMeetingNo);
                    json.put("callName", mCallName);
                } catch (JSONException e) {
                    // After a JSONException the partly filled object is still sent below.
                    Log.i(TAG, "voip呼调传参错误");
                }
                //激活webview后，在回调js事件
                IMKitUtils.callBackJS(json, "onVoipMeetingListener");
            }
        }

    }

}
