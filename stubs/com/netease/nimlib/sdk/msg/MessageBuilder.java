/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.UUID;

/** Outgoing messages from the logged-in account, each with a new uuid and the current time. */
public class MessageBuilder {

    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content, MsgAttachment a) {
        String me = NimServer.account();
        IMMessage m = new IMMessage(UUID.randomUUID().toString(), sessionId, type, msgType, me,
                MsgDirectionEnum.Out, System.currentTimeMillis());
        m.setFromNick(NimServer.nick(me));
        m.setContent(content);
        m.setAttachment(a);
        return m;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        return create(sessionId, type, MsgTypeEnum.text, text, null);
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return create(sessionId, type, MsgTypeEnum.tip, null, null);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return create(sessionId, type, MsgTypeEnum.image, null, new ImageAttachment(file, displayName));
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        return create(sessionId, type, MsgTypeEnum.audio, null, new AudioAttachment(file, duration));
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return create(sessionId, type, MsgTypeEnum.file, null, new FileAttachment(file, displayName));
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content,
            MsgAttachment attachment, CustomMessageConfig config) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.custom, content, attachment);
        m.setConfig(config);
        return m;
    }

    /** A new message with the same content and attachment for another session; null for null. */
    public static IMMessage createForwardMessage(IMMessage msg, String sessionId, SessionTypeEnum type) {
        if (msg == null) {
            return null;
        }
        IMMessage m = create(sessionId, type, msg.getMsgType(), msg.getContent(), msg.getAttachment());
        m.setRemoteExtension(msg.getRemoteExtension());
        m.setConfig(msg.getConfig());
        return m;
    }

    /** An anchor for queries: no uuid, only a session and a time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        return new IMMessage("", sessionId, type, null, null, MsgDirectionEnum.Out, time);
    }
}
