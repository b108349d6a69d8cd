/*
 * Singleton front end for the IM plugin that serves requests coming from JavaScript through
 * Cordova. Most methods forward the request JSONObject and CallbackContext unchanged to an
 * ECKitDevice. Network state, the app badge and app exit are handled directly here. getInstance
 * must run before any other method, because it sets the static context and builds the device. Each
 * call to getInstance replaces both, while always returning the same controller. loginIM keeps the
 * raw login parameters so later code can read them through getLoginParams.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.content.Context;

import com.google.gson.Gson;
import com.quavalia.mobileoffice.MainActivity;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 各功能的控制器
 */

public class IMKitController {


    /**
     * Static and rebuilt on every getInstance call, so later forwarding calls use the device built
     * from the most recent context.
     */
    private static ECKitDevice ecKitDevice;

    /**
     * Set by getInstance and read by getNetworkState.
     */
    private static Context mContext;


    /**
     * Created eagerly when the class loads, so one instance exists for the whole process.
     */
    private final static IMKitController imKitSingle = new IMKitController();

    private IMKitController(){}
    /**
     * Has side effects despite the getter name. It overwrites mContext and constructs a new
     * ECKitDevice each time, then returns the shared instance.
     */
    public static IMKitController getInstance(Context context) {
        mContext = context;
        ecKitDevice =  new ECKitDevice(mContext);
        return imKitSingle;
    }

    /**
     * Null until loginIM has run. After that it holds the last login request exactly as JS sent
     * it.
     */
    private JSONObject loginParams;

    public JSONObject getLoginParams() {
        return loginParams;
    }

    /**
     * The params are stored before the SDK starts, so getLoginParams returns them even if
     * initialization later fails. Gson maps the JSON keys onto IMKitLoginBean fields by name.
     */
    public void loginIM(JSONObject loginParams,CallbackContext callbackcontext){
        this.loginParams = loginParams;
        Gson gson = new Gson();
        IMKitLoginBean loginObj = gson.fromJson(loginParams.toString(),IMKitLoginBean.class);
        ecKitDevice.initIMSDK(loginObj,callbackcontext);
    }

    /**
     * Goes through the static ECKitDevice.logoutIM rather than the instance field.
     */
    public void logoutIM(JSONObject loginParams,CallbackContext callbackcontext){
        ECKitDevice.logoutIM(callbackcontext);
    }
    /**
     * msgType is matched as a string. "1" goes to text, "2" to voice and "4" to image. optString
     * returns "" when the key is absent, so a missing or other type matches no branch and nothing
     * answers the callback here.
     */
    public void sendMessage(JSONObject msgParams,CallbackContext callbackcontext){
        String msgType = msgParams.optString("msgType");
        if(msgType.equals("1")){
            ecKitDevice.sendTxtMsg(msgParams,callbackcontext);
        }else if(msgType.equals("2")){
            ecKitDevice.sendVoiceMessage(msgParams,callbackcontext);
        }else if(msgType.equals("4")){
            ecKitDevice.sendImgMsg(msgParams,callbackcontext);
        }
    }

    /**
     * File messages have their own entry point and are not routed through the msgType switch in
     * sendMessage.
     */
    public void sendFileMessage(JSONObject msgParams,CallbackContext callbackcontext){
        ecKitDevice.sendFileMsg(msgParams,callbackcontext);
    }

    public void queryPersonalGroupList(JSONObject userInfoParams,CallbackContext callbackcontext){
        ecKitDevice.queryPersonalGroupList(userInfoParams,callbackcontext);
    }

    public void createGroup(JSONObject requestParams,CallbackContext callbackcontext) throws JSONException {
        ecKitDevice.createGroup(requestParams,callbackcontext);
    }

    public void searchGroup(JSONObject requestParams,CallbackContext callbackcontext){
        ecKitDevice.searchGroup(requestParams,callbackcontext);
    }

    public void quitGroup(JSONObject requestParams,CallbackContext callbackcontext){
        ecKitDevice.quitGroup(requestParams,callbackcontext);
    }
    public void disbandGroup(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.disbandGroup(requestParams,callbackcontext);
    }

    public void queryGroupMembers(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.queryGroupMembers(requestParams,callbackcontext);
    }

    public void applyJoinGroup(JSONObject requestParams,CallbackContext callbackcontext){
        ecKitDevice.applyJoinGroup(requestParams,callbackcontext);
    }

    public void inviteMembers(JSONObject requestParams,CallbackContext callbackcontext){
        ecKitDevice.inviteJoinGroup(requestParams,callbackcontext);
    }

    public void deleteGroupMember(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.deleteGroupMember(requestParams,callbackcontext);
    }

    public void setGroupMsgRule(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.setGroupMsgRule(requestParams,callbackcontext);
    }
    public void getGroupDetail(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.getGroupDetail(requestParams,callbackcontext);
    }
    public void forbidGroupMemberSpeak(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.forbidGroupMemberSpeak(requestParams,callbackcontext);
    }
    public void dealAskJoinGroupRequest(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.dealAskJoinGroupRequest(requestParams,callbackcontext);
    }

    public void dealInviteJoinGroupRequest(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.dealInviteJoinGroupRequest(requestParams,callbackcontext);
    }
    public void modifyGroupInfo(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.modifyGroupInfo(requestParams,callbackcontext);
    }

    public void modifyGroupMember(JSONObject requestParams,CallbackContext callbackcontext) {
        ecKitDevice.modifyGroupMember(requestParams,callbackcontext);
    }

    public void startVoiceRecording(JSONObject msgParams,CallbackContext callbackcontext) {
        ecKitDevice.startVoiceRecording(msgParams,callbackcontext);
    }

    public void endVoiceRecording(JSONObject msgParams,CallbackContext callbackcontext) {
        ecKitDevice.stopVoiceRecording(msgParams,callbackcontext);
    }

    public void isShowNotification(JSONObject gloablParams,CallbackContext callbackcontext) {
        ecKitDevice.isShowNotification(gloablParams,callbackcontext);

    }

    /**
     * Answered here from mContext rather than the device. The int from NetworkUtil is sent as an
     * OK result, and keepCallback leaves the Cordova callback open for further results.
     */
    public void getNetworkState(JSONObject params, CallbackContext callbackContext){
        int type = NetworkUtil.getNetworkState(mContext);
        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,type);
        mPlugin.setKeepCallback(true);
        callbackContext.sendPluginResult(mPlugin);
    }

    public void startVoiceMeetingList(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.startVoiceMeetingList(params,callbackContext);
    }

    public void inviteMembersJoinToVoiceMeeting(JSONObject params, CallbackContext callbackContext) {
        ecKitDevice.inviteMembersJoinToVoiceMeeting(params,callbackContext);
    }

    public void deleteMultiMeetingByType(JSONObject params, CallbackContext callbackContext) {
        ecKitDevice.deleteMultiMeetingByType(params,callbackContext);
    }

    public void exitMeeting(JSONObject params, CallbackContext callbackContext) {
        ecKitDevice.exitMeeting(params,callbackContext);
    }
    public void queryMeetingMembers(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.queryMeetingMembers(params,callbackContext);
    }

    public void onRemoveMemberFromMeeting(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.onRemoveMemberFromMeeting(params,callbackContext);
    }

    public void setMemberSpeakListen(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.setMemberSpeakListen(params,callbackContext);
    }

    public void setDeviceState(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.setDeviceState(params,callbackContext);
    }

    public void getDeviceState(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.getDeviceState(params,callbackContext);
    }

    public void rejectVoipCall(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.rejectVoipCall(params,callbackContext);
    }

    public void receiveVoipCall(JSONObject params, CallbackContext callbackContext) throws JSONException {
        ecKitDevice.receiveVoipCall(params,callbackContext);
    }

    public void setBadge(JSONObject params, CallbackContext callbackContext) throws JSONException {
        // A missing badge_number key gives 0 through optInt. The badge is applied on
        // MainActivity's static context, not mContext, and success is then reported through
        // IMKitUtils.
        ShortcutBadger.applyCount(MainActivity.contextMain,params.optInt("badge_number"));
        IMKitUtils.sendResultStateToJS(callbackContext);
    }

    /**
     * Sets the static exit flag before finishing the main activity instance. No result is sent on
     * callbackContext.
     */
    public void exitApp(JSONObject params, CallbackContext callbackContext) throws JSONException {
        MainActivity.isExitApp = true;
        MainActivity.getInstance().finish();
    }
}
