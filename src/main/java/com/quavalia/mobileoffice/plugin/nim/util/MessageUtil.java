/*
 * Converts between the messaging SDK's message objects and the JSON that the JavaScript plugin
 * layer sends and receives, in both directions. destructIMMessage flattens an IMMessage into a
 * JSONObject, adding attachment data by message type under "attach" (or "file" for images).
 * buildIMMessage goes the other way: it picks a MessageBuilder factory from the given MsgTypeEnum,
 * then adds push content, extensions, config and team @-mention force push. SystemMessageToJson
 * flattens friend and team system notifications. All methods are stateless statics; the two
 * to-JSON methods log caught errors and return the object built up to that point.
 */
package com.quavalia.mobileoffice.plugin.nim.util;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSON;
import com.quavalia.mobileoffice.plugin.nim.extension.CustomAttachment;
import com.quavalia.mobileoffice.plugin.nim.extension.DefaultCustomAttachment;
import com.netease.nimlib.sdk.friend.model.AddFriendNotify;
import com.netease.nimlib.sdk.friend.model.TeamInviteNotify;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtil {
    /**
     * Log tag used by the catch blocks of both to-JSON methods.
     */
    private static String TAG = "nim-MessageUtil";

    /**
     * 将IMMessage转为json对象 for jsPlugin
     *
     * @param message IMMessage
     * @return json对象
     */
    public static JSONObject destructIMMessage(IMMessage message) {
        // A null message yields an empty object rather than null, so callers always get a
        // JSONObject back.
        JSONObject msgJson = new JSONObject();
        if (message == null) return msgJson;

        // Any exception after this point, such as a malformed extension string or an attachment
        // cast, jumps to the catch at the end, and keys already put stay in the returned object.
        try {
            MsgTypeEnum type = message.getMsgType();
            msgJson.put("uuid", message.getUuid());
            if (null != type)
                msgJson.put("type", type.getValue());

            msgJson.put("fromAccount", message.getFromAccount());// 发送者帐号

            // A missing nickname is sent as "" so the JS side never sees JSON null for fromNick.
            msgJson.put("fromNick", message.getFromNick() == null ? "" : message.getFromNick());// 发送者昵称

            SessionTypeEnum sessionType = message.getSessionType();
            if (null != sessionType)
                msgJson.put("scene", sessionType.toString().toLowerCase(Locale.getDefault()));

            msgJson.put("sessionId", message.getSessionId());
            // Status and attachment status are exported as their numeric SDK values, not names.
            msgJson.put("status", message.getStatus().getValue());
            msgJson.put("attachStatus", message.getAttachStatus().getValue());
            msgJson.put("time", message.getTime());
            msgJson.put("fromClientType", message.getFromClientType());
            msgJson.put("text", message.getContent());
            msgJson.put("pushContent", message.getPushContent());
            msgJson.put("pushPayload", message.getPushPayload());

            MsgDirectionEnum flow = message.getDirect();
            if (null != flow)
                msgJson.put("flow", flow.toString().toLowerCase(Locale.getDefault()));

            // Exported as "apns" with forced push text, target accounts and flag, which is the
            // same data buildIMMessage sets for @-mentions in team sessions.
            MemberPushOption memberPushOption = message.getMemberPushOption();
            if (null != memberPushOption) {
                JSONObject apns = new JSONObject();
                apns.put("content", memberPushOption.getForcePushContent());
                apns.put("accounts", IMKitUtils.getJSONArrayByList(memberPushOption.getForcePushList()));
                apns.put("forcePush", memberPushOption.isForcePush());

                msgJson.put("apns", apns);
            }

            // The key names match those buildCustomMessageConfig reads, but here they are nested
            // under "customConfig" while the builder reads them from the top level of its input.
            CustomMessageConfig config = message.getConfig();
            if (null != config) {
                JSONObject customConfig = new JSONObject();
                customConfig.put("isHistoryable", config.enableHistory);
                customConfig.put("isRoamingable", config.enableRoaming);
                customConfig.put("isSyncable", config.enableSelfSync); // 是否自动同步到客户端
                customConfig.put("isPushable", config.enablePush); // 是否推送
                customConfig.put("isUnreadable", config.enableUnreadCount); // 消息是否计入最近会话未读数

                msgJson.put("customConfig", customConfig);
            }

            // 自定义key，value （建议json格式）
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            // An absent or empty remote extension leaves out the "custom" key entirely.
            if (null != remoteExtension && remoteExtension.size() > 0) {
                JSONObject re = IMKitUtils.getJsonFromMap(remoteExtension);
                // userData and atList are held in the extension as JSON text and are parsed back
                // into a nested object and array so JS receives structures; text that is not valid
                // JSON throws, and the catch then drops "custom" and any attachment data.
                if (re.has("userData")) {
                    JSONObject obj = new JSONObject(re.getString("userData"));
                    re.put("userData", obj);
                }
                if (re.has("atList")) {
                    JSONArray atList = new JSONArray(re.getString("atList"));
                    re.put("atList", atList);
                }
                // has() is checked first because getString throws on a missing key.
                if (re.has("photo")) {
                    re.put("photo", re.getString("photo"));
                }
                if (re.has("user_name")) {
                    re.put("user_name", re.getString("user_name"));
                }
                msgJson.put("custom", re);
            }

            // Audio gets the SDK's own attachment JSON plus the local file path under "attach".
            if (type.equals(MsgTypeEnum.audio)) {
                AudioAttachment audioAttachment = (AudioAttachment) message.getAttachment();
                String filePath = audioAttachment.getPath();
                JSONObject attachment = new JSONObject(audioAttachment.toJson(false));
                attachment.put("filePath", filePath);
                msgJson.put("attach", attachment);
            } else if (type.equals(MsgTypeEnum.image)) {
                // Images go under "file", not "attach", and carry only the remote URL, the local
                // path and the thumbnail path.
                ImageAttachment imgAttachment = (ImageAttachment) message.getAttachment();
                String thumbPath = imgAttachment.getThumbPath();
                String filePath = imgAttachment.getPath();
                JSONObject attachment = new JSONObject();
                attachment.put("url", imgAttachment.getUrl());
                attachment.put("filePath", filePath);
                attachment.put("thumbPath", thumbPath);
                msgJson.put("file", attachment);
            }else if (type.equals(MsgTypeEnum.file)){
                // File messages get the SDK attachment JSON plus the local save path.
                FileAttachment fileAttachment =  (FileAttachment)message.getAttachment();
                String pathForSave = fileAttachment.getPathForSave();
                JSONObject attachment = new JSONObject(fileAttachment.toJson(false));
                attachment.put("pathForSave",pathForSave);
                msgJson.put("attach",attachment);
            }
            else if (type.equals(MsgTypeEnum.notification)) {// 消息通知（群解散，退群通知等）
                // Each SDK notification name is mapped to the event name the JS side expects, e.g.
                // KickMember becomes "removeTeamMembers"; any type not listed is put as the enum
                // itself.
                NotificationAttachment notificationAttachment = (NotificationAttachment) message.getAttachment();
                NotificationType notifyType = notificationAttachment.getType();
                JSONObject attach = new JSONObject();
                if (notifyType.name().equals("AcceptInvite"))
                    attach.put("type", "acceptTeamInvite");
                else if (notifyType.name().equals("AddTeamManager"))
                    attach.put("type", "addTeamManagers");
                else if (notifyType.name().equals("DismissTeam"))
                    attach.put("type", "dismissTeam");
                else if (notifyType.name().equals("KickMember"))
                    attach.put("type", "removeTeamMembers");
                else if (notifyType.name().equals("LeaveTeam"))
                    attach.put("type", "leaveTeam");
                else if (notifyType.name().equals("MuteTeamMember"))
                    attach.put("type", "updateTeamMute");
                else if (notifyType.name().equals("PassTeamApply"))
                    attach.put("type", "passTeamApply");
                else if (notifyType.name().equals("RemoveTeamManager"))
                    attach.put("type", "removeTeamManagers");
                else if (notifyType.name().equals("TransferOwner"))
                    attach.put("type", "transferTeam");
                else if (notifyType.name().equals("UpdateTeam"))
                    attach.put("type", "updateTeam");
                else if (notifyType.name().equals("InviteMember"))
                    attach.put("type", "inviteMember");
                else
                    attach.put("type", notifyType);

                //群通知的目标是群成员变化的消息：人数增多和减少的消息！
                //包括这几个消息：群成员被邀请接受的邀请、群成员加入、移除群成员、群申请通过、群成员增加管理员、移除管理员、转移群，统一在群通知里解析出来；
                //群通知的成员变化，直接使用type + targets即可
                List<NotificationType> MemberChangeType = new ArrayList<NotificationType>();
                // Notification types whose attachment is a MemberChangeAttachment with a target
                // account list; each is exported as type plus "accounts".
                MemberChangeType.add(NotificationType.AcceptInvite); // 接受邀请
                MemberChangeType.add(NotificationType.InviteMember); // 群成员入群
                MemberChangeType.add(NotificationType.KickMember); // 管理员移除群成员
                MemberChangeType.add(NotificationType.PassTeamApply); // 群申请通过
                MemberChangeType.add(NotificationType.AddTeamManager); // 群成员增加管理员
                MemberChangeType.add(NotificationType.RemoveTeamManager); // 移除管理员
                MemberChangeType.add(NotificationType.TransferOwner); // 转移群

                // "attach" is put only when the attachment is non-null, so a null attachment
                // leaves the message with no "attach" key.
                if (MemberChangeType.indexOf(notifyType) != -1) {
                    MemberChangeAttachment memberChangeAttachment = ((MemberChangeAttachment) message.getAttachment());
                    if (memberChangeAttachment != null) {
                        JSONArray targets = IMKitUtils.getJSONArrayByList(memberChangeAttachment.getTargets());
                        attach.put("accounts", targets);
                        msgJson.put("attach", attach);
                    }
                } else if (NotificationType.MuteTeamMember.equals(notifyType)) {
                    // Mute notifications carry the mute flag along with the affected accounts.
                    MuteMemberAttachment muteMemberAttachment = ((MuteMemberAttachment) notificationAttachment);
                    if (muteMemberAttachment != null) {
                        JSONArray targets = IMKitUtils.getJSONArrayByList(muteMemberAttachment.getTargets());
                        attach.put("mute", muteMemberAttachment.isMute());
                        attach.put("accounts", targets);
                        msgJson.put("attach", attach);
                    }
                } else if (NotificationType.UpdateTeam.equals(notifyType)) {
                    // Only the changed team fields are exported, converted by
                    // TeamUtil.getUpdateFieldJson.
                    UpdateTeamAttachment updateTeamAttachment = ((UpdateTeamAttachment) notificationAttachment);
                    if (updateTeamAttachment != null) {
                        attach.put("team", TeamUtil.getUpdateFieldJson(updateTeamAttachment.getUpdatedFields()));
                        msgJson.put("attach", attach);
                    }
                } else if (NotificationType.DismissTeam.equals(notifyType)) {
                    // Dismissal carries no data beyond its type.
                    msgJson.put("attach", attach);
                } else if (NotificationType.LeaveTeam.equals(notifyType)) {
                    // For leaving, the leaving member is the message sender, so the sender account
                    // becomes the only target.
                    String target = message.getFromAccount();
                    attach.put("accounts", new JSONArray().put(target));// This array includes only one element
                    msgJson.put("attach", attach);
                }
            } else if (type.equals(MsgTypeEnum.custom)) {
                //自定义消息解析
                CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                // Custom messages export whatever JSON their own attachment produces; a null
                // attachment leaves no "attach".
                if (customAttachment != null) {
                    String attach = customAttachment.toJson(false);
                    JSONObject json = new JSONObject(attach);
                    msgJson.put("attach", json);
                }
            }
        } catch (Exception e) {
            // Logged rather than rethrown, so the caller still gets the partly filled object.
            LOG.e(TAG, "解析消息失败：" + e.getMessage(), e);
        }
        return msgJson;
    }

    /**
     * 根据JSON对象构建IMMessage for jsPlugin，只支持部份收发消息，其他类型的消息请参照NIM SDK文档
     *
     * @param msgParams JSONObject
     * @return IMMessage 解析失败返回null，解析成功返回IMMessage对象
     */
    public static IMMessage buildIMMessage(JSONObject msgParams, MsgTypeEnum type) {
        // optString returns "" for a missing key; "to" wins over "sessionId", and if both are
        // empty no message is built.
        String sessionId = msgParams.optString("to");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = msgParams.optString("sessionId");
            if (TextUtils.isEmpty(sessionId))
                return null;
        }

        IMMessage imMessage = null;
        // A missing "scene" reads as 0.
        int scene = msgParams.optInt("scene");
        SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(scene);//0点对点 ，1群消息

        // 构造消息配置
        CustomMessageConfig customMessageConfig = MessageUtil.buildCustomMessageConfig(msgParams);


        // Only text, tip, image, audio, file and custom are handled; any other type leaves
        // imMessage null and the method returns null below.
        if (type.equals(MsgTypeEnum.text)) { // 文本
            String text = "" + msgParams.optString("text");
            imMessage = MessageBuilder.createTextMessage(sessionId, sessionType, text);
        } else if (type.equals(MsgTypeEnum.tip)) { // 提示消息
            String text = msgParams.optString("text");
            // The tip factory takes no text, so the content is set on the built message
            // afterwards.
            imMessage = MessageBuilder.createTipMessage(sessionId, sessionType);
            imMessage.setContent(text);
        } else if (type.equals(MsgTypeEnum.image)) { // 图片
            String filePath = "";
            // A top-level "filePath" takes priority; otherwise "attach" is parsed with fastjson
            // and its "filePath" used, which may be null if absent.
            if (msgParams.has("filePath")) {
                filePath = msgParams.optString("filePath");
            } else if (msgParams.has("attach")) {
                String attachStr = msgParams.optString("attach");
                com.alibaba.fastjson.JSONObject attach = JSON.parseObject(attachStr);
                filePath = attach.getString("filePath");
            }

            // A missing or empty path means no message can be built.
            if (null == filePath || filePath.isEmpty()) {
                return null;
            }
            File file = null;
            // URL-form paths are turned into a File through java.net.URI; one it refuses builds no
            // message. Plain paths are used directly.
            if (URLUtil.isValidUrl(filePath)) {
                try {
                    file = new File(new URI(filePath));
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                file = new File(filePath);
            }
            // The display name is the last path segment, e.g. a.jpg for /sdcard/a.jpg.
            String displayName = file.getName();
            imMessage = MessageBuilder.createImageMessage(sessionId, sessionType, file, displayName);
        } else if (type.equals(MsgTypeEnum.audio)) { // 语音
            String filePath = "";
            long duration = 0;
            // Top-level filePath and duration come as a pair. In the attach form, the duration is
            // read from "dur" (0 when absent).
            if (msgParams.has("filePath")) {
                filePath = msgParams.optString("filePath");
                duration = msgParams.optLong("duration");
            } else if (msgParams.has("attach")) {
                com.alibaba.fastjson.JSONObject attach = JSON.parseObject(msgParams.optString("attach"));
                filePath = attach.getString("filePath");
                duration = attach.getLongValue("dur");
            }

            if (null == filePath || filePath.isEmpty()) {
                return null;
            }
            File audioFile = new File(filePath);
            // With a zero duration no message is built, so imMessage stays null and the method
            // returns null; e.g. an attach without "dur" gives 0 and fails.
            if (duration != 0) {
                imMessage = MessageBuilder.createAudioMessage(sessionId, sessionType, audioFile, duration);
            }
        } else if (type.equals(MsgTypeEnum.file)) { // 文件
            // Same lookup as for images, but the string is always used as a plain path with no URI
            // handling.
            String filePath = "";
            if (msgParams.has("filePath")) {
                filePath = msgParams.optString("filePath");
            } else if (msgParams.has("attach")) {
                com.alibaba.fastjson.JSONObject attach = JSON.parseObject(msgParams.optString("attach"));
                filePath = attach.getString("filePath");
            }

            if (null == filePath || filePath.isEmpty()) {
                return null;
            }
            File file = new File(filePath);
            String displayName = file.getName();
            imMessage = MessageBuilder.createFileMessage(sessionId, sessionType, file, displayName);
        } else if (type.equals(MsgTypeEnum.custom)) {
            // The custom attachment is filled from the fastjson-parsed "attach" text, and the
            // message config is given to the builder here as well as set again below.
            String content = msgParams.optString("content");
            com.alibaba.fastjson.JSONObject attach = JSON.parseObject(msgParams.optString("attach"));
            DefaultCustomAttachment attachment = new DefaultCustomAttachment();
            attachment.fromJson(attach);
            imMessage = MessageBuilder.createCustomMessage(sessionId, sessionType, content, attachment, customMessageConfig);
        }
        // Reached as null for unsupported types and for audio with zero duration.
        if (imMessage == null)
            return null;

        // An empty push text leaves the SDK default in place; the same text is reused below as the
        // forced-push text for @-mentions.
        String pushContent = msgParams.optString("pushContent");
        if (!pushContent.isEmpty())
            imMessage.setPushContent(pushContent);// 有着落的推送

        // 获取自定义推送属性
        Map<String, Object> extMap = IMKitUtils.getMapFromString(msgParams.optString("custom"));
        // Stays empty unless "custom" has an "atList" key; that value must be an org.json
        // JSONArray or the cast throws ClassCastException.
        JSONArray atList = new JSONArray();
        if (extMap != null && extMap.size() > 0) {
            // The whole custom map, atList included, becomes the remote extension that
            // destructIMMessage later reads back as "custom".
            imMessage.setRemoteExtension(extMap);
            if (extMap.containsKey("atList"))
                atList = (JSONArray) extMap.get("atList");
        }

        // The local extension is set only when the "localExtension" string yields a non-empty map.
        Map<String, Object> localExtMap = IMKitUtils.getMapFromString(msgParams.optString("localExtension"));
        if (localExtMap != null && localExtMap.size() > 0) {
            imMessage.setLocalExtension(localExtMap);
        }

        // buildCustomMessageConfig always returns a new object, so this config is always applied.
        if (null != customMessageConfig)
            imMessage.setConfig(customMessageConfig);

        // Force push is set only for team sessions with a non-empty atList; e.g. atList ["a","b"]
        // with pushContent "hi" forces push of "hi" to accounts a and b.
        if (imMessage.getSessionType() == SessionTypeEnum.Team) {
            if (null != atList && atList.length() > 0) {
                MemberPushOption memberPushOption = new MemberPushOption();
                memberPushOption.setForcePush(true);
                if (!pushContent.isEmpty())
                    memberPushOption.setForcePushContent(pushContent);

                List<String> pushList = new ArrayList<String>();
                for (int i = 0; i < atList.length(); i++) {
                    pushList.add(atList.optString(i));
                }
                memberPushOption.setForcePushList(pushList);

                imMessage.setMemberPushOption(memberPushOption);
            }
        }

        return imMessage;
    }

    /**
     * 根据msgParams 构建CustomMessageConfig
     */
    private static CustomMessageConfig buildCustomMessageConfig(JSONObject msgParams) {
        // Each flag defaults to true when its key is absent, so an empty request builds a message
        // with history, roaming, self-sync, push and unread count all on.
        CustomMessageConfig customMessageConfig = new CustomMessageConfig();
        customMessageConfig.enableHistory = msgParams.optBoolean("isHistoryable", true);
        customMessageConfig.enableRoaming = msgParams.optBoolean("isRoamingable", true);
        customMessageConfig.enableSelfSync = msgParams.optBoolean("isSyncable", true); // 是否自动同步到客户端
        customMessageConfig.enablePush = msgParams.optBoolean("isPushable", true); // 是否推送
        customMessageConfig.enableUnreadCount = msgParams.optBoolean("isUnreadable", true); // 消息是否计入最近会话未读数

        return customMessageConfig;
    }

    /**
     * 系统消息JSON化
     */
    public static JSONObject SystemMessageToJson(SystemMessage message) {
        JSONObject result = new JSONObject();
        // A null message or one of undefined type yields an empty object.
        if (null == message || message.getType() == SystemMessageType.undefined)
            return result;
        try {
            result.put("uuid", message.getMessageId());

            // The type is exported as the enum constant name unless the chain below replaces it.
            String type = message.getType().name();
            if (type == "ApplyJoinTeam")
                type = "applyTeam"; // 申请入群
            else if (type == "DeclineTeamInvite")
                type = "rejectTeamInvite";
            else if (type == "RejectTeamApply")
                type = "rejectTeamApply"; // 拒绝入群申请
            else if (type == "TeamInvite")
                type = "teamInvite";

            result.put("type", type);
            result.put("to", message.getTargetId());
            result.put("from", message.getFromAccount());
            result.put("time", message.getTime());
            // "read" is the inverse of the SDK's unread flag.
            result.put("read", !message.isUnread());
            // The status is exported by enum name, not numeric value.
            result.put("state", message.getStatus().name());
            result.put("content", message.getContent());

            // For friend notifications the string type is overwritten with a number chosen by the
            // event, e.g. a verification request gives 7; other events keep the name.
            if (message.getType().equals(SystemMessageType.AddFriend)) {
                AddFriendNotify attachData = (AddFriendNotify) message.getAttachObject();
                if (attachData != null) {
                    if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_ADD_FRIEND_DIRECT))
                        result.put("type", 6);//单方加好友
                    else if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_ADD_FRIEND_VERIFY_REQUEST))
                        result.put("type", 7);//加好友请求（验证）
                    else if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_AGREE_ADD_FRIEND))
                        result.put("type", 8);//对方同意好友请求
                    else if (attachData.getEvent().equals(AddFriendNotify.Event.RECV_REJECT_ADD_FRIEND))
                        result.put("type", 9);//对方拒绝好友请求
                }
            } else if (message.getType().equals(SystemMessageType.ApplyJoinTeam)
                    || message.getType().equals(SystemMessageType.RejectTeamApply)) {
                // Team apply and reject notifications carry a Team object, flattened by
                // TeamUtil.teamToJson.
                Team team = (Team) message.getAttachObject();
                if (team != null) {
                    JSONObject teamJson = TeamUtil.teamToJson(team);
                    result.put("attach", teamJson);
                }

            } else if (message.getType().equals(SystemMessageType.TeamInvite)
                    || message.getType().equals(SystemMessageType.DeclineTeamInvite)) {
                // Invite and decline notifications wrap the team in a TeamInviteNotify, so the
                // team is pulled out before flattening.
                TeamInviteNotify teamInviteNotify = (TeamInviteNotify) message.getAttachObject();
                if (teamInviteNotify != null) {
                    Team team = teamInviteNotify.getTeam();
                    JSONObject teamJson = TeamUtil.teamToJson(team);
                    result.put("attach", teamJson);
                }

            }
        } catch (JSONException e) {
            // The log includes the message id, and the object built so far is still returned.
            LOG.e(TAG, "解析系统消息出错:" + message.getMessageId(), e);
        }

        return result;
    }
}
