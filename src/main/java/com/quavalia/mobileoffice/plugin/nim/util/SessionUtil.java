/*
 * Converts between NIM recent-contact sessions and JSON for the plugin, in both directions.
 * buildRecentContact wraps values read from a JSON object in an anonymous RecentContact whose
 * getters return them. destructRecentContact goes the other way and enriches the session with the
 * full last message from local history and with the user or team name and picture from NIM
 * services. destructRecentContactList applies destructRecentContact to each element of a list. No
 * state is shared between calls; the class holds only a log tag.
 */
package com.quavalia.mobileoffice.plugin.nim.util;

import com.quavalia.mobileoffice.plugin.nim.service.MessageHistoryService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionUtil {
    /**
     * Log tag for the JSON error logged in destructRecentContact.
     */
    private static String TAG = "nim-SessionUtil";

    /**
     * 构造RecentContact对象
     */
    public static RecentContact buildRecentContact(final JSONObject session) {
        // Each field is read once with org.json's opt getters, so a missing key gives an empty
        // string or 0 instead of an exception. The anonymous RecentContact below returns these
        // captured final locals, so later changes to the JSON object do not reach it.
        RecentContact recent;
        final String contactId = session.optString("contactId");
        final String content = session.optString("content");
        final String fromAccount = session.optString("fromAccount");
        final String fromNick = session.optString("fromNick");
        final String msgStatus = session.optString("msgStatus");
        final String sessionType = session.optString("sessionType");
        final String msgType = session.optString("msgType");
        final String attachment = session.optString("attachment");
        final String recentMsgId = session.optString("recentMsgId");
        final long tag = session.optLong("tag");
        final long time = session.optLong("time");
        // Kept as a long but read with optInt and returned as an int by getUnreadCount, so the
        // value always fits in an int.
        final long unreadCount = session.optInt("unreadCount");
        recent = new RecentContact() {
            @Override
            public String getContactId() {
                return contactId;
            }

            @Override
            public String getFromAccount() {
                return fromAccount;
            }

            @Override
            public String getFromNick() {
                return fromNick;
            }

            @Override
            public SessionTypeEnum getSessionType() {
                // Enum names are converted on each getter call, not at construction. A
                // sessionType, msgType or msgStatus that is missing, empty or not an exact
                // constant name therefore makes that getter throw IllegalArgumentException.
                return SessionTypeEnum.valueOf(sessionType);
            }

            @Override
            public String getRecentMessageId() {
                return recentMsgId;
            }

            @Override
            public MsgTypeEnum getMsgType() {
                return MsgTypeEnum.valueOf(msgType);
            }

            @Override
            public MsgStatusEnum getMsgStatus() {
                return MsgStatusEnum.valueOf(msgStatus);
            }

            @Override
            public void setMsgStatus(MsgStatusEnum msgStatusEnum) {

            }

            @Override
            public int getUnreadCount() {
                return (int)unreadCount;
            }

            @Override
            public String getContent() {
                return content;
            }

            @Override
            public long getTime() {
                return time;
            }

            @Override
            public MsgAttachment getAttachment() {
                return null;
            }

            @Override
            public void setTag(long l) {

            }

            @Override
            public long getTag() {
                return tag;
            }

            @Override
            public Map<String, Object> getExtension() {
                return null;
            }

            @Override
            public void setExtension(Map<String, Object> map) {

            }
        };
        return recent;
    }

    /**
     * 解构RecentContact方法，输出Json对象
     */
    public static JSONObject destructRecentContact(RecentContact recent) {
        // A null contact returns null rather than an empty object, and destructRecentContactList
        // puts that result into its array as is.
        JSONObject recentJson = new JSONObject();
        if (recent == null) {
            recentJson = null;
        } else {
            try {
                JSONObject lastMsg = new JSONObject();
                String lastMsgId = recent.getRecentMessageId();
                // The full last message is looked up by id in local history. When it is found,
                // MessageUtil.destructIMMessage serialises it. Otherwise a reduced object is built
                // from the session's own uuid, type, content and status, and type and status are
                // left out when they are null.
                IMMessage msg = new MessageHistoryService().queryMessageByUuid(lastMsgId);
                if (msg != null) {
                    lastMsg = MessageUtil.destructIMMessage(msg);
                } else {
                    lastMsg.put("uuid", recent.getRecentMessageId());
                    MsgTypeEnum msgType = recent.getMsgType();
                    if (msgType != null) {
                        lastMsg.put("type", msgType.toString());
                    }
                    lastMsg.put("text", recent.getContent());
                    MsgStatusEnum msgStatus = recent.getMsgStatus();
                    if (msgStatus != null) {
                        lastMsg.put("status", msgStatus.toString());
                    }
                }
                recentJson.put("lastMsg", lastMsg);
                SessionTypeEnum typeEnum = recent.getSessionType();
                if (typeEnum != null) {
                    // The scene is the enum name in lower case: P2P becomes "p2p" and Team becomes
                    // "team".
                    recentJson.put("scene", typeEnum.toString().toLowerCase(Locale.getDefault()));
                }
                // Name and photo depend on the session type. P2P sessions take the user's name and
                // avatar, and Team sessions take the team's name and icon. Other types, or a user
                // or team that is not found, leave sessionName and fromPhoto out.
                if (typeEnum.getValue() == SessionTypeEnum.P2P.getValue()) {
                    UserService userService = NIMClient.getService(UserService.class);
                    NimUserInfo userInfo = userService.getUserInfo(recent.getContactId());
                    if (userInfo != null) {
                        recentJson.put("sessionName", userInfo.getName());
                        recentJson.put("fromPhoto", userInfo.getAvatar());
                    }
                } else if (typeEnum.getValue() == SessionTypeEnum.Team.getValue()) {
                    TeamService teamService = NIMClient.getService(TeamService.class);
                    Team team = teamService.queryTeamBlock(recent.getContactId());
                    if (team != null) {
                        recentJson.put("sessionName", team.getName());
                        recentJson.put("fromPhoto", team.getIcon());
                    }
                }
                // The preview text is written at the top level, and in the fallback path it also
                // appears as lastMsg.text.
                recentJson.put("text", recent.getContent());
                recentJson.put("sessionId", recent.getContactId());
                recentJson.put("unread", recent.getUnreadCount());
                recentJson.put("time", recent.getTime());
                Map<String, Object> customMap = recent.getExtension();
                // custom is added only when the extension map has entries, converted by
                // IMKitUtils.getJsonFromMap.
                if (customMap != null && customMap.size() > 0) {
                    JSONObject re = IMKitUtils.getJsonFromMap(customMap);
                    recentJson.put("custom", re);
                }

            } catch (JSONException e) {
                // A JSONException stops filling the object; it is logged, and the partly filled
                // object is still returned.
                LOG.e(TAG, "解析会话出错", e);
            }
        }
        return recentJson;
    }

    /**
     * 解构RecentContact集合方法，输出JsonArray对象
     */
    public static JSONArray destructRecentContactList(List<RecentContact> recents) {
        JSONArray msgList = new JSONArray();
        // A null or empty list gives an empty array; otherwise the entries keep the list's order.
        if (recents != null && recents.size() > 0) {
            for (RecentContact recent : recents) {
                JSONObject recentJson = SessionUtil.destructRecentContact(recent);
                msgList.put(recentJson);
            }
        }
        return msgList;
    }
}
