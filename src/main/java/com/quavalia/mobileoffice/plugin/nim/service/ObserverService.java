/*
 * Bridges NIM SDK event streams to the JavaScript side of the plugin: each field holds one
 * Observer whose onEvent turns an SDK object into a string or JSONObject and passes it to
 * IMKitUtils.callBackJS under a fixed event name, or hands it to MessageService or SessionService.
 * The public observe and register methods pass those same field instances to NIMClient services
 * with a boolean, true to subscribe and false to unsubscribe, so both calls must go through the
 * same ObserverService object; ServiceProvider keeps one shared instance for this.
 * registerChatObserver, registerTeamObserver and registerNimObserve group the subscriptions by
 * area. Online-status and other-client events are acted on only while NimCache.getLoginTime()
 * returns a nonzero value.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import com.quavalia.mobileoffice.plugin.nim.util.IMKitUtils;
import com.quavalia.mobileoffice.plugin.nim.util.MessageUtil;
import com.quavalia.mobileoffice.plugin.nim.util.NimCache;
import com.quavalia.mobileoffice.plugin.nim.util.SessionUtil;
import com.quavalia.mobileoffice.plugin.nim.util.TeamUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObserverService {
    private static String TAG = "ObserverService";

    //自定义通知监听
    private Observer<CustomNotification> customMessageObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            // The content and the notification time are copied into one JSONObject; if a put
            // throws JSONException the trace is printed and JS receives no receiveCustomSysMsg
            // event.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content", notification.getContent());
                jsonObject.put("idServer", notification.getTime());
                jsonObject.put("time", notification.getTime());
                IMKitUtils.callBackJS(jsonObject, "receiveCustomSysMsg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //系统消息未读数量
    private Observer<Integer> sysMsgUnreadCountChangedObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer unreadCount) {
            // The count reaches JS as a decimal string, not a number; for example 3 is sent as
            // "3".
            IMKitUtils.callBackJS(unreadCount + "", "sysMsgUnreadCount");
        }
    };

    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // Each receipt becomes its own messageReceiptsListener call rather than one array, so
            // two receipts produce two calls, each with an object holding sessionId and time.
            try {
                int len = messageReceipts.size();
                JSONObject receipt = new JSONObject();
                for (int i = 0; i < len; i++) {
                    String sessionId = messageReceipts.get(i).getSessionId();
                    long time = messageReceipts.get(i).getTime();
                    receipt.put("sessionId", sessionId).put("time", time);
                    IMKitUtils.callBackJS(receipt, "messageReceiptsListener");
                    // A new object is started for each receipt, so the next receipt is written
                    // into a fresh object instead of the one just passed to callBackJS.
                    receipt = new JSONObject();
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, so receipts after the failing one are not
                // delivered.
                LOG.e(TAG, "收到消息：", e);
            }
        }
    };

    //消息撤回动作监听
    private Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            LOG.d(TAG, "撤回消息：" + notification.getMessage());
            // The revoked message is converted by MessageUtil.destructIMMessage and sent to JS as
            // revokeListener.
            IMKitUtils.callBackJS(MessageUtil.destructIMMessage(notification.getMessage()), "revokeListener");
        }
    };

    private Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            // A null list is ignored; one MessageService serves the whole batch and receives the
            // messages one by one in list order.
            if (imMessages != null) {
                MessageService messageService = new MessageService();
                for (IMMessage imMessage : imMessages) {
                    LOG.d(TAG, "收到消息：" + imMessage);
                    messageService.receiveIMMessage(imMessage);
                }
            }
        }
    };

    //会话删除消息监听
    private Observer<RecentContact> recentContactObserverDelete = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            // JS receives an empty object; the deleted contact itself is not included in the
            // payload.
            IMKitUtils.callBackJS(new JSONObject(), "deleteContact");
        }
    };

    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {
            // The whole list of changed sessions is converted in one SessionUtil call and sent as
            // a single receiveSession event.
            IMKitUtils.callBackJS(SessionUtil.destructRecentContactList(messages), "receiveSession");
        }
    };

    /**
     * 群资料变动通知
     */
    private Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
        // All four team observers use the callback name receiveGroupNoticeMessage, so JS tells
        // them apart by the "event" field (teamUpdate, teamRemove, memberUpdate or memberRemove),
        // with the converted payload under "data".
        @Override
        public void onEvent(List<Team> teams) {
            try {
                JSONObject data = new JSONObject();
                data.put("event", "teamUpdate");
                data.put("data", TeamUtil.teamsToJsonArray(teams));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                LOG.e(TAG, "群组资料变动监听：", e);
            }
        }
    };

    /**
     * 群被移除通知
     */
    private Observer<Team> teamRemoveObserver = new Observer<Team>() {
        @Override
        public void onEvent(Team team) {
            try {
                JSONObject data = new JSONObject();
                data.put("event", "teamRemove");
                data.put("data", TeamUtil.teamToJson(team));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                LOG.e(TAG, "群组被移除监听", e);
            }
        }
    };

    /**
     * 群成员资料变更通知
     */
    private Observer<List<TeamMember>> memberUpdateObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            try {
                JSONObject data = new JSONObject();
                data.put("event", "memberUpdate");
                data.put("data", TeamUtil.teamMembersToJsonArray(members));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                LOG.e(TAG, "群成员资料变化监听", e);
            }
        }
    };

    /**
     * 移除群成员通知
     */
    private Observer<List<TeamMember>> memberRemoveObserver = new Observer<List<TeamMember>>() {
        @Override
        public void onEvent(List<TeamMember> members) {
            try {
                JSONObject data = new JSONObject();
                data.put("event", "memberRemove");
                data.put("data", TeamUtil.teamMembersToJsonArray(members));
                IMKitUtils.callBackJS(data, "receiveGroupNoticeMessage");
            } catch (JSONException e) {
                LOG.e(TAG, "移除群成员监听", e);
            }
        }
    };

    /**
     * 在线状态变化，被踢下线时退出登录
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            // While NimCache.getLoginTime() returns 0, every status change is dropped, so no
            // logout or connect-state event happens in that state.
            if (NimCache.getLoginTime() != 0) {
                // Being kicked by the server or by another client first logs out through the
                // shared LoginHelper and then notifies JS through remoteLogin with an empty
                // payload.
                if (StatusCode.KICKOUT.equals(status) || StatusCode.KICK_BY_OTHER_CLIENT.equals(status)) {
                    ServiceProvider.getLoginHelperInstance().doLogout();
                    IMKitUtils.callBackJS("", "remoteLogin");
                } else {
                    // Other statuses collapse into one code sent as a string to
                    // onConnectStateListener: LOGINED gives "0", LOGINING gives "1", and any other
                    // status gives "2".
                    int codeValue = 2;
                    if (StatusCode.LOGINED.equals(status)) {
                        codeValue = 0;
                    } else if (StatusCode.LOGINING.equals(status)) {
                        codeValue = 1;
                    }
                    IMKitUtils.callBackJS(codeValue + "", "onConnectStateListener");
                }
            }
        }
    };

    /**
     * 别的设备登录监听
     */
    private Observer<List<OnlineClient>> clientsObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClients) {
            // Acts only with a nonzero login time and a non-empty client list; each client's login
            // time, OS, IP and client type become one JSON object appended to clientList.
            if (NimCache.getLoginTime() != 0
                    && onlineClients != null
                    && onlineClients.size() != 0) {
                try {
                    JSONArray clientList = new JSONArray();
                    for (int i = 0; i < onlineClients.size(); i++) {
                        OnlineClient client = onlineClients.get(i);
                        JSONObject clientJson = new JSONObject();
                        long lastLoginTime = client.getLoginTime();
                        clientJson.put("loginTime", lastLoginTime);
                        clientJson.put("os", client.getOs());
                        clientJson.put("clientIp", client.getClientIp());
                        clientJson.put("clientType", client.getClientType());
                        clientList.put(clientJson);
                    }
                } catch (JSONException e) {
                    LOG.e(TAG, "网易在线状态监听", e);
                }
            }
        }
    };

    private Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage message) {
            // System messages go to the static SessionService.dealSystemMessage; this observer
            // sends nothing to JS directly.
            SessionService.dealSystemMessage(message);
        }
    };

    /**
     * 用于更新发送消息结果,比如自己发送了一条消息,那么消息在发送中的时候需要更新状态,发送成功之后也需要更新状态
     */
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            // Each status change of an outgoing message, such as sending or sent, is passed to a
            // new MessageService instance.
            new MessageService().onMessageStatusChange(msg);
        }
    };

    /**
     * 注册消息相关监听
     */
    public void registerChatObserver(boolean register) {
        // Covers received, revoked and status-changed messages, recent-contact changes and
        // deletions, and the system-message unread count. Because the same field objects are
        // passed each time, a call with false after one with true removes exactly the observers
        // that were added.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);

        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeMessageObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(messageStatusObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContactDeleted(recentContactObserverDelete, register);

        NIMClient.getService(SystemMessageObserver.class).observeUnreadCountChange(sysMsgUnreadCountChangedObserver, register);
    }

    /**
     * 注册群成员变动监听
     */
    public void registerTeamObserver(boolean register) {
        // Subscribes or unsubscribes all four team observers together, so they are always in the
        // same registration state.
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(teamRemoveObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(memberUpdateObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeMemberRemove(memberRemoveObserver, register);
    }

    /**
     * 接收系统消息
     */
    public void observeReceiveSystemMsg(boolean register) {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, register);
    }

    /**
     * 接收自定义系统消息
     */
    public void observeReceiveCustomMsg(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customMessageObserver, register);
    }

    /**
     * 观察其他客户端登录状态
     */
    public void observeOtherClients(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(clientsObserver, register);
    }

    /**
     * 监听在线状态
     */
    public void observeOnlineStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    private Observer<LoginSyncStatus> loginSyncObserver;

    /**
     * 监听登录同步数据完成通知
     */
    public void observeLoginSyncDataStatus(boolean register) {
        // One observer kept in a field, so that unregistering removes the one registered.
        if (loginSyncObserver == null) loginSyncObserver = new Observer<LoginSyncStatus>() {
            @Override
            public void onEvent(LoginSyncStatus loginSyncStatus) {
                // Only SYNC_COMPLETED is forwarded, as onSyncDone with an empty payload; every
                // other sync state is ignored.
                if (loginSyncStatus == LoginSyncStatus.SYNC_COMPLETED) {
                    LOG.v(TAG, "login sync data completed");
                    IMKitUtils.callBackJS("", "onSyncDone");
                }
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, register);
    }

    /**
     * 在线监听
     */
    public void registerNimObserve(boolean register) {
        // Handles auth, system-message, receipt and custom-notification observers only; chat and
        // team observers must still be toggled through registerChatObserver and
        // registerTeamObserver.
        observeOtherClients(register);
        observeOnlineStatus(register);
        observeLoginSyncDataStatus(register);
        observeReceiveSystemMsg(register);
        observeMessageReceipt(register);
        observeReceiveCustomMsg(register);
    }

    /**
     * 消息是否送达回调
     */
    public void observeMessageReceipt(boolean register) {
        // Receipts reach JS through messageReceiptObserver, one callback per receipt.
        NIMClient.getService(MsgServiceObserve.class).observeMessageReceipt(messageReceiptObserver, register);
    }
}
