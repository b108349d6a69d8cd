/*
 * Singleton around the SDK's VoIP call manager that lets JavaScript accept or reject a call and
 * reports call events back. rejectVoipCall and receiveVoipCall first reset the shared static state
 * with initCall, then store their JS callback and act on the call id. SubVoIPCallback, once
 * registered by setVoipCallListener, turns call-state events into JSON results on that stored
 * callback and a JS event on release. Because every field is static, only one call is tracked at a
 * time, and events go to whichever request set the callback last.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.util.Log;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云通讯音视频呼叫管理帮助类
 *
 */
public class IMCallHelper implements ECVoIPCallManager.OnMakeCallBackListener {

    private static final String TAG = "IMCallHelper";

    // 声明呼叫管理器
    private static ECVoIPCallManager voipCallManager;

    /**
     * Created eagerly during class initialization, so the constructor runs then; the SDK may not
     * yet return a manager, which is why initCall and setVoipCallListener check it again.
     */
    private static IMCallHelper ourInstance = new IMCallHelper();

    // callback
    private static CallbackContext callback;

    //呼叫方的会议号
    private static String meetingNo = null;

    /**
     * Has no initializer, so the value the constructor assigns survives; a static field declared
     * below ourInstance with an initializer would overwrite whatever the constructor set.
     */
    private static SubVoIPCallback mVoIPCallback;

    //flag=false 表示已拒绝呼叫，通话结束时会回调呼叫失败
    private static boolean flag = true;

    public static IMCallHelper getInstance() {
        return ourInstance;
    }

    private IMCallHelper() {
        mVoIPCallback = new SubVoIPCallback();
        // 实例化呼叫管理
        voipCallManager = ECDevice.getECVoIPCallManager();
    }

    /**
     * Does nothing while the manager is still null, so call events are only received if this runs
     * after the SDK can supply one.
     */
    public static void setVoipCallListener() {
        if (voipCallManager != null) {
            // 设置呼叫事件回调
            voipCallManager.setOnVoIPCallListener(mVoIPCallback);
        }
    }

    /**
     * 初始化呼叫信息
     */
    public static void initCall() {
        // This clears meetingNo and callback, so a later result from the previous call has nowhere
        // to go, and resets flag for the new call. Callers set their own callback right after this.
        flag = true;
        if (meetingNo != null) {
            meetingNo = null;
        }
        if (callback != null) {
            callback = null;
        }
        // Fetches the manager lazily when class initialization could not get it.
        if (voipCallManager == null) {
            // 实例化呼叫管理
            voipCallManager = ECDevice.getECVoIPCallManager();
        }
    }

    // 视频会议拒绝
    public void rejectVoipCall(JSONObject p, CallbackContext callbackContext) {

        //初始化参数
        IMCallHelper.initCall();

        //设置flag
        flag = false;

        //设置CallBack对象
        callback = callbackContext;

        // 呼叫编号
        String callId = p.optString("callId");
        // 拒绝视频会议
        voipCallManager.rejectCall(callId, 175486);
    }

    // 视频会议接受
    public void receiveVoipCall(JSONObject p, CallbackContext callbackContext) {

        //初始化参数
        IMCallHelper.initCall();

        //设置CallBack对象
        callback = callbackContext;

        // 呼叫编号
        String callId = p.optString("callId");

        // optString yields an empty string when meetingNo is absent, rather than null.
        meetingNo = p.optString("meetingNo");

        //接受视频会议
        voipCallManager.acceptCall(callId);

    }

    //视频会议呼叫成功回调
    public void voipCallSuccess(ECVoIPCallManager.VoIPCall voipCall) {

        // Sent through the callback stored by the latest receiveVoipCall or rejectVoipCall, so
        // results always go to the most recent request.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("callId", voipCall.callId);
            jsonObject.put("called", voipCall.called);
            jsonObject.put("caller", voipCall.caller);
            //回调H5
            IMKitUtils.sendJsonObjDataToJS(jsonObject,callback);
        } catch (JSONException e) {
            // A failure here is only logged, so JS gets no result for this event.
            Log.i(TAG,"\u547c\u53eb\u6210\u529f\u56de\u8c03\u5931\u8d25");
        }

    }

    //视频会议呼叫失败回调
    public void voipCallFail(ECVoIPCallManager.VoIPCall voipCall) {

        // Only the reason code is reported; caller and callee are not included.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("reason", voipCall.reason);
            //回调H5
            IMKitUtils.sendJsonObjDataToJS(jsonObject,callback);
        } catch (JSONException e) {
            Log.i(TAG,"\u547c\u53eb\u5931\u8d25\u56de\u8c03\u5931\u8d25");
        }

    }


    // 结束通话  释放占线资源
    public void releaseCall(String callId) {
        // Runs for every RELEASED event, including calls that were rejected.
        voipCallManager.releaseCall(callId);
    }

    /**
     * onMakeCallback forwards only while this is non-null; in this class it is the only method of
     * the interface that gets forwarded.
     */
    private static OnCallEventNotifyListener mOnCallEventNotifyListener;

    public interface OnCallEventNotifyListener {

        void onMakeCallback(ECError error, String caller, String called);

        void onCallProceeding(String callId);

        void onCallAlerting(String callId);

        void onCallAnswered(String callId);

        void onMakeCallFailed(String callId, int reason);

        // 通话结束/取消呼叫
        void onCallReleased(String callId);

        void onVideoRatioChanged(VideoRatio ratio);
    }

    // 视频会议监听实现类
    private class SubVoIPCallback implements ECVoIPCallManager.OnVoIPListener {

        /**
         * 通话事件回调 主要通知给用户VoIPCall通话的当前状态
         *
         * @param voipCall VoIPCall实体
         */
        @Override
        public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
            // Null events are ignored.
            if (voipCall != null) {
                //进行通话事件状态判定
                switch (voipCall.callState) {

                    case ECCALL_FAILED:
                        // 呼叫失败
                        Log.i(TAG, "\u547c\u53eb\u5931\u8d25");
                        voipCallFail(voipCall);
                        break;
                    // Ringing is only logged; JS is not notified.
                    case ECCALL_ALERTING:
                        // 对方已响铃
                        Log.i(TAG, "\u547c\u53eb\u5bf9\u65b9\u632f\u94c3\u3002\u3002\u3002");
                        break;
                    case ECCALL_ANSWERED:
                        // 呼叫已接听
                        Log.i(TAG, "\u547c\u53eb\u6210\u529f");
                        voipCallSuccess(voipCall);
                        break;
                    // After rejectVoipCall, flag is false, so the release of a rejected call also
                    // sends a failure to the rejecting callback. After receiveVoipCall, flag stays
                    // true, so release only frees the call and fires the JS event.
                    case ECCALL_RELEASED:
                        // 结束通话，释放占线资源
                        Log.i(TAG, "\u901a\u8bdd\u7ed3\u675f\uff0c\u91ca\u653e\u5360\u7ebf\u8d44\u6e90\u3002\u3002\u3002");
                        releaseCall(voipCall.callId);
                        //已拒绝呼叫时，回调呼叫失败
                        if (!flag) {
                            voipCallFail(voipCall);
                        }
                        //会议事件回调
                        IMKitUtils.callBackJSNoParams("onVoipCallReleasedListener");
                        break;
                    // Any other state, such as proceeding, is ignored.
                    default:
                        break;
                }
            }
        }

        /**
         * 视频分辨率变化回调
         */
        @Override
        public void onVideoRatioChanged(VideoRatio videoRatio) {

        }

        /**
         * DTMF回调通知
         *
         * @param callId   回调的VoIP呼叫ID
         * @param dtmfCode 收到的DTMF码
         */
        @Override
        public void onDtmfReceived(String callId, char dtmfCode) {

        }

        /**
         * 切换音视频的请求
         */
        @Override
        public void onSwitchCallMediaTypeRequest(String callId, ECVoIPCallManager.CallType callType) {

        }

        /**
         * 切换音视频请求的响应
         */
        @Override
        public void onSwitchCallMediaTypeResponse(String callId, ECVoIPCallManager.CallType callType) {

        }

        @Override
        public void onMediaDestinationChanged(VoipMediaChangedInfo mediaChangedInfo) {

        }

    }

    /**
     * Fires after a call the SDK placed; the result goes to the static listener instead of the JS
     * callback.
     */
    @Override
    public void onMakeCallback(ECError error, String caller, String called) {

        if (mOnCallEventNotifyListener != null) {
            mOnCallEventNotifyListener.onMakeCallback(error, caller, called);
        }
    }

}
