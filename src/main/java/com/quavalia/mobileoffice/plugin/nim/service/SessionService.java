package com.quavalia.mobileoffice.plugin.nim.service;

import com.quavalia.mobileoffice.plugin.nim.util.IMKitUtils;
import com.quavalia.mobileoffice.plugin.nim.util.MessageUtil;
import com.quavalia.mobileoffice.plugin.nim.util.NimCache;
import com.quavalia.mobileoffice.plugin.nim.util.SessionUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * System messages, recent contacts, unread counts and the new-message notify setting for the JS
 * side. A session is named by "sessionId" and "scene" (0/1 or "p2p"/"team"). Each method answers
 * once: success, or error with the numeric SDK code.
 */
public class SessionService {

    public void querySystemMessages(JSONObject params, final CallbackContext callbackContext) {
        // Without params, or with limit 0, every system message is returned, newest first.
        int offset = params == null ? 0 : params.optInt("offset");
        int limit = params == null ? 0 : params.optInt("limit");
        NIMClient.getService(SystemMessageService.class).querySystemMessages(offset, limit).setCallback(new RequestCallbackWrapper<List<SystemMessage>>() {
            @Override
            public void onResult(int code, List<SystemMessage> messages, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    JSONArray result = new JSONArray();
                    for (SystemMessage message : messages) {
                        result.put(MessageUtil.SystemMessageToJson(message));
                    }
                    callbackContext.success(result);
                } else {
                    callbackContext.error(code);
                }
            }
        });
    }

    /** Marks every system message read. */
    public void resetSystemMessageUnreadCount(JSONObject params, CallbackContext callbackContext) {
        NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCount();
        callbackContext.success();
    }

    public void clearSystemMessages(JSONObject params, CallbackContext callbackContext) {
        NIMClient.getService(SystemMessageService.class).clearSystemMessages();
        callbackContext.success();
    }

    public void querySystemMessageUnreadCountBlock(JSONObject params, CallbackContext callbackContext) {
        callbackContext.success(NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock());
    }

    /**
     * "uuid" is the system message id and "state" a status name as SystemMessageToJson writes it
     * (init, passed, declined, ignored, expired).
     */
    public void setSysStatus(JSONObject params, CallbackContext callbackContext) {
        SystemMessageStatus status;
        try {
            status = SystemMessageStatus.valueOf(params.optString("state"));
        } catch (IllegalArgumentException e) {
            callbackContext.error(ResponseCode.RES_EPARAM);
            return;
        }
        if (NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(params.optLong("uuid"), status)) {
            callbackContext.success();
        } else {
            callbackContext.error(ResponseCode.RES_ENONEXIST);
        }
    }

    /**
     * "page" is "SESSION" (the session list), "CHAT" (the session "sessionId"/"scene") or anything
     * else (neither). Without "page", sessionId "all" means SESSION and another non-empty one CHAT.
     * The page and session are kept in NimCache for NeteaseIMPlugin.onPause/onResume.
     */
    public void setChattingAccount(JSONObject params, CallbackContext callbackContext) {
        String sessionId = params.optString("sessionId");
        String page = params.optString("page");
        if (page.isEmpty() && !sessionId.isEmpty()) {
            page = MsgService.MSG_CHATTING_ACCOUNT_ALL.equals(sessionId) ? "SESSION" : "CHAT";
        }
        NimCache.setCurPage(page);
        MsgService msgService = NIMClient.getService(MsgService.class);
        if ("CHAT".equals(page)) {
            SessionTypeEnum sessionType = sessionType(params);
            NimCache.setCurSessionId(sessionId);
            NimCache.setCurSessionType(sessionType);
            msgService.setChattingAccount(sessionId, sessionType);
        } else {
            NimCache.setCurSessionId(null);
            NimCache.setCurSessionType(null);
            msgService.setChattingAccount("SESSION".equals(page) ? MsgService.MSG_CHATTING_ACCOUNT_ALL
                    : MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        }
        callbackContext.success();
    }

    public void queryRecentContacts(final CallbackContext callbackContext) {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    callbackContext.success(SessionUtil.destructRecentContactList(recents));
                } else {
                    callbackContext.error(code);
                }
            }
        });
    }

    /** Removes the session from the list; its messages stay. */
    public void deleteRecentContact(JSONObject params, CallbackContext callbackContext) {
        NIMClient.getService(MsgService.class).deleteRecentContact(params.optString("sessionId"), sessionType(params));
        callbackContext.success();
    }

    public void clearUnreadCount(JSONObject params, CallbackContext callbackContext) {
        NIMClient.getService(MsgService.class).clearUnreadCount(params.optString("sessionId"), sessionType(params));
        callbackContext.success();
    }

    public void getTotalUnreadCount(JSONObject params, CallbackContext callbackContext) {
        callbackContext.success(NIMClient.getService(MsgService.class).getTotalUnreadCount());
    }

    /** Answers true when new messages are notified (the state MessageService reads). */
    public void getNewMsgNotifyState(JSONObject params, CallbackContext callbackContext) {
        boolean isNotify = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig().isOpen();
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, isNotify));
    }

    /** "isNotify": whether new messages are notified. A null callback gets no answer. */
    public void setNewMsgNotifyState(JSONObject params, final CallbackContext callbackContext) {
        boolean isNotify = params.optBoolean("isNotify");
        NIMClient.getService(MixPushService.class).setPushNoDisturbConfig(isNotify).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (callbackContext == null) {
                    return;
                }
                if (code == ResponseCode.RES_SUCCESS) {
                    callbackContext.success();
                } else {
                    callbackContext.error(code);
                }
            }
        });
    }

    /** Marks the session as having a message that @-mentions me: "aited" true in its extension. */
    public static void setRecentContactAited(JSONObject params, CallbackContext callbackContext) {
        updateAited(params, true, callbackContext);
    }

    public static void clearRecentContactAited(JSONObject params, CallbackContext callbackContext) {
        updateAited(params, false, callbackContext);
    }

    private static void updateAited(JSONObject params, boolean aited, CallbackContext callbackContext) {
        MsgService msgService = NIMClient.getService(MsgService.class);
        RecentContact recent = msgService.queryRecentContact(params.optString("sessionId"), sessionType(params));
        if (recent == null) {
            callbackContext.error(ResponseCode.RES_ENONEXIST);
            return;
        }
        Map<String, Object> extension = recent.getExtension();
        if (extension == null) {
            extension = new HashMap<>();
        }
        if (aited) {
            extension.put("aited", true);
        } else {
            extension.remove("aited");
        }
        recent.setExtension(extension);
        // The SDK tells the recent-contact observers, so the page also hears "receiveSession".
        msgService.updateRecentContact(recent);
        callbackContext.success();
    }

    /** An incoming system message goes to the page as "receiveSystemMessage". */
    public static void dealSystemMessage(SystemMessage message) {
        JSONObject json = MessageUtil.SystemMessageToJson(message);
        if (json.length() > 0) {
            IMKitUtils.callBackJS(json, "receiveSystemMessage");
        }
    }

    /** "scene" as a name ("p2p", "team") or as a number (0 P2P, 1 Team). */
    private static SessionTypeEnum sessionType(JSONObject params) {
        String scene = params.optString("scene");
        for (SessionTypeEnum type : SessionTypeEnum.values()) {
            if (type.name().equalsIgnoreCase(scene)) {
                return type;
            }
        }
        return SessionTypeEnum.typeOfValue(params.optInt("scene"));
    }
}
