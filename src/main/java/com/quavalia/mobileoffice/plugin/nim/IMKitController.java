/*
 * Single entry point that routes IM requests from a Cordova plugin to service classes. Each public
 * method takes the JS parameters as a JSONObject plus the CallbackContext. Most methods build a
 * new service object for each call and pass both along, and the service answers through the
 * callback. Login, audio recording and audio playback instead go through instances that
 * ServiceProvider holds, so those calls share state. The static mContext is overwritten on every
 * getInstance call and is used only by the context-dependent calls: recording, playback,
 * clearMessageData and the badge-support check.
 */
package com.quavalia.mobileoffice.plugin.nim;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.quavalia.mobileoffice.plugin.nim.badger.Badger;
import com.quavalia.mobileoffice.plugin.nim.service.AudioPlayService;
import com.quavalia.mobileoffice.plugin.nim.service.GroupService;
import com.quavalia.mobileoffice.plugin.nim.service.MessageHistoryService;
import com.quavalia.mobileoffice.plugin.nim.service.MessageService;
import com.quavalia.mobileoffice.plugin.nim.service.NimUserService;
import com.quavalia.mobileoffice.plugin.nim.service.ServiceProvider;
import com.quavalia.mobileoffice.plugin.nim.service.SessionService;
import com.quavalia.mobileoffice.plugin.nim.util.IMKitUtils;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IM  供外部cordovaplugin调用的处理入口
 */

public class IMKitController {
    /**
     * Created eagerly. The private constructor makes this the only instance.
     */
    private static final IMKitController imKitSingle = new IMKitController();

    private IMKitController (){}
    /**
     * Static and shared by every caller. It holds whatever context the latest getInstance call
     * passed in.
     */
    private static Context mContext;

    /**
     * Returns the same instance on every call, but each call replaces mContext first.
     */
    public static IMKitController getInstance(Context context) {
        mContext = context;
        return imKitSingle;
    }

    /**
     *  注册 登陆 登出 等操作
     */

    public void loginNIM(JSONObject loginParams, CallbackContext callbackcontext) {
        ServiceProvider.getLoginHelperInstance().doLogin(loginParams, callbackcontext);
    }

    public void getOnlineStatus(JSONObject msgParams, CallbackContext callbackcontext) {
        ServiceProvider.getLoginHelperInstance().getOnlineStatus(msgParams, callbackcontext);
    }

    /**
     * Ignores both parameters, so this method sends nothing to the callback.
     */
    public void logoutNIM(JSONObject msgParams, CallbackContext callbackcontext) {
        ServiceProvider.getLoginHelperInstance().doLogout();
    }

    /**
     * 消息相关 发送
     */
    public void sendTextMessage(JSONObject msgParams, CallbackContext callbackcontext) {
        // The six send methods differ only in the MsgTypeEnum they pass. MessageService reads
        // everything else from msgParams.
        new MessageService().sendIMMessage(msgParams,MsgTypeEnum.text, callbackcontext);
    }

    public void sendImageMessage(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageService().sendIMMessage(msgParams,MsgTypeEnum.image, callbackcontext);
    }

    public void sendAudioMessage(JSONObject msgParams , CallbackContext callbackcontext) {
        new MessageService().sendIMMessage(msgParams,MsgTypeEnum.audio, callbackcontext);
    }

    public void sendFileMessage(JSONObject msgParams , CallbackContext callbackcontext) {
        new MessageService().sendIMMessage(msgParams,MsgTypeEnum.file, callbackcontext);
    }

    public void sendCustomMessage(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageService().sendIMMessage(msgParams,MsgTypeEnum.custom, callbackcontext);
    }

    public void sendTipMessage(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageService().sendIMMessage(msgParams,MsgTypeEnum.tip, callbackcontext);
    }

    public void revokeMessage(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageService().revokeMessage(msgParams, callbackcontext);
    }

    public void forwordMessage(JSONObject msgParams, CallbackContext callbackcontext) {
        // Name kept as is; it maps directly to MessageService.forwordMessage.
        new MessageService().forwordMessage(msgParams, callbackcontext);
    }

    public void sendMessageReceipt(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageService().sendMessageReceipt(msgParams, callbackcontext);
    }

    public void downloadAttachment(JSONObject msgParams, CallbackContext callbackcontext) {
        // The callback is not forwarded, so JavaScript gets no result from this method.
        new MessageService().downloadAttachment(msgParams);
    }

    public void saveImgToGallery(JSONObject msgParams, CallbackContext callbackcontext) {
        String uuid = msgParams.optString("uuid");
        // optString gives an empty string for a missing key, and the isEmpty check catches that
        // case.
        if (uuid == null || uuid.isEmpty()) {
            callbackcontext.error("uuid is null");
        } else {
            new MessageService().saveImgToGallery(uuid);
            // Once saveImgToGallery returns, an OK result carrying the fixed string
            // "/kyee/imImage" is sent. keepCallback leaves the JS callback open.
            PluginResult pluginResult =  new PluginResult(PluginResult.Status.OK, "/kyee/imImage");
            pluginResult.setKeepCallback(true);
            callbackcontext.sendPluginResult(pluginResult);
        }

    }

    public void updateMessageExt(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageService().updateMessageExt(msgParams, callbackcontext);
    }
    /**
     * 本地消息记录管理
     */
    public void getMessageList(JSONObject msgParams, CallbackContext callbackcontext){
        new MessageHistoryService().getMessageList(msgParams, callbackcontext);
    }

    public void pullMessageList(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageHistoryService().pullMessageList(msgParams, callbackcontext);

    }

    public void deleteChattingHistory(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageHistoryService().deleteChattingHistory(msgParams,callbackcontext);

    }

    public void clearChattingHistory(JSONObject msgParams, CallbackContext callbackcontext) {
       new MessageHistoryService().clearChattingHistory(msgParams, callbackcontext);
    }

    public void saveTipMessageToLocal(JSONObject msgParams, CallbackContext callbackcontext) {
        new MessageHistoryService().saveTipMessageToLocal(msgParams, callbackcontext);
    }

    public void clearMessageData(JSONObject msgParams, CallbackContext callbackcontext) {
       // The only history operation that needs the shared context.
       new MessageHistoryService().clearMessageData(msgParams, mContext, callbackcontext);
    }

    /**
     * 录音 播放
     */

    public void startAudioRecording(JSONObject msgParams, CallbackContext callbackContext) {
        // ServiceProvider builds the recorder with mContext. Stop, cancel and destoryRecorder
        // reach it through the same getter.
        ServiceProvider.getAudioRecordInstance(mContext).startRecord(msgParams, callbackContext);
    }

    public void stopAudioRecording(JSONObject msgParams, CallbackContext callbackContext) {
        // The only difference from cancelAudioRecording is false here versus true there. Both call
        // clearAudioRecordInstance only after completeRecord has finished.
        ServiceProvider.getAudioRecordInstance(mContext).completeRecord(false, callbackContext);
        ServiceProvider.clearAudioRecordInstance();
    }

    public void cancelAudioRecording(JSONObject msgParams, CallbackContext callbackContext) {
        ServiceProvider.getAudioRecordInstance(mContext).completeRecord(true, callbackContext);
        ServiceProvider.clearAudioRecordInstance();
    }

    public void playAudio(JSONObject requestParams, CallbackContext callbackcontext) {

        // "msg" is itself a JSON string inside the params and is parsed with fastjson. When
        // parsing yields null, the outer else reports the error.
        com.alibaba.fastjson.JSONObject msg = JSON.parseObject(requestParams.optString("msg"));
        if (msg != null) {
            String msgId = msg.getString("id");
            com.alibaba.fastjson.JSONObject attach = msg.getJSONObject("attach");
            if (attach != null) {
                String audioPath = attach.getString("filePath");

                // A missing or empty filePath ends the call without sending any result.
                if (audioPath != null && !audioPath.isEmpty()) {
                    // optInt returns 0 when the key is absent, which is the same stream type
                    // playAudioByAudioPath always uses.
                    int audioStreamType = requestParams.optInt("audioStreamType");
                    AudioPlayService playService = ServiceProvider.initAudioPlayService(mContext, audioPath);
                    playService.startPlay(audioStreamType, callbackcontext);
                    MessageService messageService = new MessageService();
                    // After startPlay returns, the message whose "id" was read from msg is set to
                    // read.
                    messageService.updateAudioMessageStatus(msgId, MsgStatusEnum.read);

                }
            } else {
                callbackcontext.error("参数解析失败");
            }
        } else {
            callbackcontext.error("参数解析失败");
        }
    }

    public void playAudioByAudioPath(JSONObject jsonObject, CallbackContext callbackContext) {
        String audioPath = jsonObject.optString("audioPath");
        if (audioPath != null && !audioPath.isEmpty()) {
            // Always plays with stream type 0, and no message status is changed.
            int audioType = 0;
            AudioPlayService playService = ServiceProvider.initAudioPlayService(mContext, audioPath);
            playService.startPlay(audioType, callbackContext);

        }

    }

    public void stopPlayAudio(JSONObject requestParams, CallbackContext callbackcontext) {
        AudioPlayService playService = ServiceProvider.getAudioPlayInstance();
        // If no player instance exists, nothing is stopped and the callback gets no answer.
        if (playService != null) {
            playService.stopPlay(callbackcontext);
        }
    }

    public void destoryRecorder(JSONObject requestParams, CallbackContext callbackcontext) {
        // Unlike stop and cancel, this does not call clearAudioRecordInstance afterwards.
        ServiceProvider.getAudioRecordInstance(mContext).destoryRecorder();
    }

    /**
     *  系统及最近联系人消息
     */

    public void querySystemMessages(JSONObject params, CallbackContext callbackContext) {
        // Several JS-facing names below differ from the service methods they call. For example,
        // markSysMsgRead calls resetSystemMessageUnreadCount and clearNoticeList calls
        // clearSystemMessages.
        new SessionService().querySystemMessages(params, callbackContext);
    }

    public void markSysMsgRead(JSONObject params, CallbackContext callbackContext) {
        new SessionService().resetSystemMessageUnreadCount(params, callbackContext);
    }

    public void clearNoticeList(JSONObject params, CallbackContext callbackContext) {
        new SessionService().clearSystemMessages(params, callbackContext);
    }

    public void querySystemUnreadCount(JSONObject params, CallbackContext callbackContext) {
        new SessionService().querySystemMessageUnreadCountBlock(params, callbackContext);
    }

    public void setSysStatus(JSONObject params, CallbackContext callbackContext) {
        new SessionService().setSysStatus(params, callbackContext);
    }

    public void setChattingAccount(JSONObject params, CallbackContext callbackContext) {
        new SessionService().setChattingAccount(params, callbackContext);
    }

    public void queryRecentContacts(JSONObject params, CallbackContext callbackContext) {
        // params is ignored; the service takes only the callback.
        new SessionService().queryRecentContacts(callbackContext);
    }

    public void fetchUserInfo(JSONObject params, CallbackContext callbackContext) {
        // Expects an "accounts" array. Each entry is copied as its string form into a List,
        // because NimUserService.fetchUserInfo takes a List rather than JSON.
        JSONArray accounts = params.optJSONArray("accounts");
        List<String> accountList = new ArrayList<>();
        for (int i = 0; i < accounts.length(); i++) {
            accountList.add(accounts.optString(i));
        }
        new NimUserService().fetchUserInfo(accountList, callbackContext);

    }


    public void deleteRecentContact(JSONObject params, CallbackContext callbackContext) {
        new SessionService().deleteRecentContact(params, callbackContext);
    }

    public void clearUnreadCount(JSONObject params, CallbackContext callbackContext) {
        new SessionService().clearUnreadCount(params, callbackContext);
    }

    public void getTotalUnreadCount(JSONObject params, CallbackContext callbackContext) {
        new SessionService().getTotalUnreadCount(params, callbackContext);
    }

    public void setRecentContactAited(JSONObject params, CallbackContext callbackContext) {
        // Static call, unlike the SessionService methods around it, which use a new instance.
        SessionService.setRecentContactAited(params, callbackContext);
    }

    public void clearRecentContactAited(JSONObject params, CallbackContext callbackContext) {
       SessionService.clearRecentContactAited(params, callbackContext);
    }

    public void inviteMembers(JSONObject params, CallbackContext callbackContext) {
        // The JS name inviteMembers maps to GroupService.addMembers, and applyJoinGroup further
        // down maps to applyJoinTeam.
        new GroupService().addMembers(params, callbackContext);
    }

    public void getTeamInfoByTeamId(JSONObject params, CallbackContext callbackContext) {
        new GroupService().getTeamInfoByTeamId(params, callbackContext);
    }

    public void queryTeamListById(JSONObject params, CallbackContext callbackContext) {
        new GroupService().queryTeamListById(params, callbackContext);
    }

    public void getAllMyTeams(JSONObject params, CallbackContext callbackContext) {
        new GroupService().getAllMyTeams(params, callbackContext);
    }

    public void fetchTeamMembers(JSONObject params, CallbackContext callbackContext) {
        new GroupService().fetchTeamMembers(params, callbackContext);
    }

    public void queryTeamMember(JSONObject params, CallbackContext callbackContext) {
        new GroupService().queryTeamMember(params, callbackContext);
    }
    public void fetchTeamMutedMembers(JSONObject params, CallbackContext callbackContext) {
        new GroupService().fetchTeamMutedMembers(params, callbackContext);
    }

    public void updateNickInTeam(JSONObject params, CallbackContext callbackContext) {
        new GroupService().updateNickInTeam(params, callbackContext);
    }

    public void acceptInvite(JSONObject params, CallbackContext callbackContext) {
        new GroupService().acceptInvite(params, callbackContext);
    }

    public void declineInvite(JSONObject params, CallbackContext callbackContext) {
        new GroupService().declineInvite(params, callbackContext);
    }

    public void passApply(JSONObject params, CallbackContext callbackContext) {
        new GroupService().passApply(params, callbackContext);
    }

    public void rejectApply(JSONObject params, CallbackContext callbackContext) {
        new GroupService().rejectApply(params, callbackContext);
    }

    public void removeMember(JSONObject params, CallbackContext callbackContext) {
        new GroupService().removeMember(params, callbackContext);
    }

    public void quitGroup(JSONObject params, CallbackContext callbackContext) {
        new GroupService().quitGroup(params, callbackContext);
    }


    public void muteTeamMember(JSONObject params, CallbackContext callbackContext) {
        new GroupService().muteTeamMember(params, callbackContext);
    }

    public void applyJoinGroup(JSONObject params, CallbackContext callbackContext) {
        new GroupService().applyJoinTeam(params, callbackContext);
    }

    public void muteTeam(JSONObject params, CallbackContext callbackContext) {
        new GroupService().muteTeam(params, callbackContext);
    }

    /**
     * 用户信息
     * @param params
     * @param callbackContext
     */
    public void getUser(JSONObject params, CallbackContext callbackContext) {
        // NimUserService reads the account or accounts from params and answers through the
        // callback itself.
        new NimUserService().getUserInfo(params, callbackContext);
    }

    public void getUsers(JSONObject params, CallbackContext callbackContext) {
        new NimUserService().getUserInfoList(params, callbackContext);
    }

    public void updateMyInfo(JSONObject params, CallbackContext callbackContext) {
        new NimUserService().updateMyInfo(params, callbackContext);
    }

    /**
     * 处理角标问题
     */
    public void isBadgeCounterSupported(JSONObject params, CallbackContext callbackContext) {
        // Sends a single OK result carrying the boolean for mContext. keepCallback is not set, so
        // the callback closes after this result.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ShortcutBadger.isBadgeCounterSupported(mContext)));
    }

    public void updateBadgerCount(JSONObject params, CallbackContext callbackContext) {
        // A missing "badge_number" becomes 0 through optInt. The callback is never answered.
        int unreadNum = params.optInt("badge_number");
        Badger.updateBadgerCount(unreadNum);
    }

    /**
     * 免打扰
     * @param params
     * @param callbackContext
     */
    public void getNewMsgNotifyState(JSONObject params, CallbackContext callbackContext) {
        // The get and set pair below both go to a fresh SessionService and pass the params through
        // unchanged.
        new SessionService().getNewMsgNotifyState(params, callbackContext);
    }

    public void setNewMsgNotifyState(JSONObject params, CallbackContext callbackContext) {
        new SessionService().setNewMsgNotifyState(params, callbackContext);
    }

    /**
     * 自定制推送
     * @param params
     * @param callbackContext
     */
    public void defCustomNotification(JSONObject params, CallbackContext callbackContext) {
        new MessageService().defCustomNotification(params, callbackContext);
    }

    /**
     * 删除本地key图片
     * @param params
     * @param callbackContext
     */
    public void deleteFile(JSONObject params, CallbackContext callbackContext) {
        // The key is the lowercase "filepath". A missing key passes an empty string on to
        // deleteLocalImgFile.
        String filePath = params.optString("filepath");
        IMKitUtils.deleteLocalImgFile(filePath, callbackContext);

        // deleteLocalImgFile also receives the callback. After it returns, this OK true result is
        // always sent with keepCallback set, so the callback stays open for further results.
        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, true);
        mPlugin.setKeepCallback(true);
        callbackContext.sendPluginResult(mPlugin);
    }

    /**
     * 系统消息消息提醒。
     * @param params
     * @param callbackContext
     */
    public void querySysMessage(JSONObject params, CallbackContext callbackContext) {
        // Performs the same badge update as updateBadgerCount but reads the "unreadNum" key. No
        // result is sent to the callback.
        int unreadNum = params.optInt("unreadNum");
        Badger.updateBadgerCount(unreadNum);
    }



}
