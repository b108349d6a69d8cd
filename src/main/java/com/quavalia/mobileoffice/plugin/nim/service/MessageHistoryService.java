/*
 * Reads, pulls, deletes and saves chat messages through the NIM SDK's MsgService and answers
 * Cordova callbacks. Queries start from an anchor message. The anchor is either the message found
 * by uuid or, when no uuid is given, an empty message for the session stamped with the current
 * time, so history is read backward from now. Each returned IMMessage is turned into JSON by
 * MessageUtil.destructIMMessage before it is sent to the page. getMessageList keeps its callback,
 * limit and anchor in fields, and the shared queryMessageCB reads the stored callback when the SDK
 * answers.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import android.content.Context;
import android.os.Environment;

import com.quavalia.mobileoffice.plugin.nim.util.IMKitUtils;
import com.quavalia.mobileoffice.plugin.nim.util.MessageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageHistoryService {

    /**
     * Set by each getMessageList call and read when queryMessageCB runs, so an answer goes to
     * whichever callback was stored most recently.
     */
    private CallbackContext getMessageListCB = null;
    private int limit;

    private IMMessage anchor = null;

    private RequestCallbackWrapper<List<IMMessage>> queryMessageCB = new RequestCallbackWrapper<List<IMMessage>>() {
        @Override
        public void onResult(int code, List<IMMessage> result, Throwable exception) {
            // A null or empty list goes to error with the response code, even when that code is
            // RES_SUCCESS, so the page receives an empty history through the error path.
            if (code == ResponseCode.RES_SUCCESS && result != null && result.size() > 0) {
                JSONArray msgList = new JSONArray();
                for (IMMessage m : result) {
                    JSONObject msg = MessageUtil.destructIMMessage(m);
                    msgList.put(msg);
                }
                getMessageListCB.success(msgList);
            } else {
                getMessageListCB.error(code);
            }
        }
    };

    public List<IMMessage> queryMessageListByUuid(List<String> uuids) {
        // The list comes straight from the SDK without checks; queryMessageByUuid tests it for
        // null before use.
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        return messages;
    }

    /**
     * Wraps the uuid in a one-item list and returns the match only when exactly one message comes
     * back; none or several give null.
     */
    public IMMessage queryMessageByUuid(String uuid) {
        List<String> ids = new ArrayList<>();
        ids.add(uuid);
        List<IMMessage> result = queryMessageListByUuid(ids);
        if (result != null && result.size() == 1) {
            return result.get(0);
        }
        return null;
    }

    public void getMessageList(JSONObject msgParams, CallbackContext callbackcontext) {
        getMessageListCB = callbackcontext;
        limit = msgParams.optInt("limit");
        String uuid = msgParams.optString("uuid");
        // optString gives an empty string for a missing "uuid", which selects the empty-message
        // anchor for session "to" with session type "scene".
        if (uuid.isEmpty()) {
            String account = msgParams.optString("to");
            int scene = msgParams.optInt("scene");
            anchor = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.typeOfValue(scene), System.currentTimeMillis());
        } else {
            anchor = queryMessageByUuid(uuid);
        }

        // Reads up to limit stored messages older than the anchor.
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, limit, true).setCallback(queryMessageCB);
    }

    /**
     * Unlike getMessageList, a successful pull with a null result is answered with an empty array
     * rather than an error.
     */
    public void pullMessageList(IMMessage anchor, int limit, final CallbackContext callbackcontext) {
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, limit, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    JSONArray msgList = new JSONArray();
                    if (result != null) {
                        for (IMMessage m : result) {
                            JSONObject msg = MessageUtil.destructIMMessage(m);
                            msgList.put(msg);
                        }
                    }
                    callbackcontext.success(msgList);
                } else {
                    callbackcontext.error(code);
                }
            }
        });
    }

    public void pullMessageList(JSONObject msgParams, final CallbackContext callbackcontext) {

        int limit = msgParams.optInt("limit");
        // The params must hold a "msg" object; the anchor uuid comes from its "id" key, not from a
        // "uuid" key as in getMessageList.
        JSONObject msg = msgParams.optJSONObject("msg");
        String uuid = msg.optString("id");
        IMMessage anchor = null;
        if (uuid.isEmpty()) {
            String account = msg.optString("to");
            int scene = msg.optInt("scene");
            anchor = MessageBuilder.createEmptyMessage(account, SessionTypeEnum.typeOfValue(scene), System.currentTimeMillis());
        } else {
            anchor = queryMessageByUuid(uuid);
        }
        NIMClient.getService(MsgService.class).pullMessageHistory(anchor, limit, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    JSONArray msgList = new JSONArray();
                    if (result != null) {
                        for (IMMessage m : result) {
                            JSONObject msg = MessageUtil.destructIMMessage(m);
                            msgList.put(msg);
                        }
                    }
                    callbackcontext.success(msgList);
                } else {
                    callbackcontext.error(code);
                }
            }
        });
    }

    public void deleteChattingHistory(JSONObject msgParams, CallbackContext callbackcontext) {

        String uuid = msgParams.optString("id");
        IMMessage message = queryMessageByUuid(uuid);
        // Success is sent right after the delete call, without checking whether the uuid matched a
        // message.
        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
        callbackcontext.success("success");
    }

    public void clearChattingHistory(JSONObject msgParams, CallbackContext callbackcontext) {

        String account = msgParams.optString("sessionId");
        // A missing "scene" becomes 0 through optInt, and that number is then mapped by
        // SessionTypeEnum.typeOfValue.
        Integer type = msgParams.optInt("scene");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(type);

        NIMClient.getService(MsgService.class).clearChattingHistory(account, sessionType);
        callbackcontext.success("success");
    }

    //保存一条提醒消息到本地
    public void saveTipMessageToLocal(JSONObject msgParams, CallbackContext callbackcontext) {
        // A missing or zero "time" selects the plain save; any other value is used as the message
        // time. For example, time 0 goes to saveMessageToLocal, while time 5000 goes to
        // saveMessageToLocalEx with 5000.
        long time = msgParams.optLong("time");
        IMMessage msg = MessageUtil.buildIMMessage(msgParams, MsgTypeEnum.tip);
        CustomMessageConfig config = new CustomMessageConfig();
        // The tip is stored without raising the session's unread count.
        config.enableUnreadCount = false;
        msg.setConfig(config);
        // Marked success because the tip is only saved locally and never sent.
        msg.setStatus(MsgStatusEnum.success);
        if(time==0) {
            // notifyUI is false for both branches, so saving a tip does not notify the UI.
            saveMessageToLocal(msg, false,callbackcontext);
        }else{
            saveMessageToLocalEx(msg, false,time,callbackcontext);
        }
    }

    //保存消息到本地数据库
    public void saveMessageToLocal(final IMMessage msg, boolean notifyUI, final CallbackContext callbackcontext) {
        NIMClient.getService(MsgService.class).saveMessageToLocal(msg, notifyUI).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable throwable) {
                if (code == ResponseCode.RES_SUCCESS) {
                    // Both branches send the message's JSON, so the page can tell success from
                    // failure only by which callback fires.
                    callbackcontext.success(MessageUtil.destructIMMessage(msg));
                } else {
                    callbackcontext.error(MessageUtil.destructIMMessage(msg));
                }
            }
        });
    }

    //保存消息到本地数据库，并指定时间
    public void saveMessageToLocalEx(final IMMessage msg, boolean notifyUI, long time, final CallbackContext callbackcontext) {
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(msg, notifyUI, time).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable throwable) {
                if (code == ResponseCode.RES_SUCCESS) {
                    callbackcontext.success(MessageUtil.destructIMMessage(msg));
                } else {
                    callbackcontext.error(MessageUtil.destructIMMessage(msg));
                }
            }
        });
    }

    //清空聊天记录
    public void clearMessageData(JSONObject msgParams, Context context, CallbackContext callbackcontext) {
        // clearRecent defaults to false when the key is absent and is passed straight to
        // clearMsgDatabase.
        boolean clearRecent= msgParams.optBoolean("clearRecent",false);
        NIMClient.getService(MsgService.class).clearMsgDatabase(clearRecent);
        // The SDK storage root ECApplication sets: <external storage>/kyee/nim. The whole folder
        // is deleted after the database is cleared.
        String sdkPath = Environment.getExternalStorageDirectory() + "/kyee/nim";
        // Runs after clearMsgDatabase returns; success is then sent without a result from either
        // step.
        IMKitUtils.deleteFile(new File(sdkPath));
        callbackcontext.success("success");
    }
}
