/* Stand-in for the NetEase IM SDK: server side, not an SDK member (in-memory, see README). */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.mixpush.MixPushServiceImpl;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceImpl;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.MsgServiceObserveImpl;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.SystemMessageServiceImpl;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamServer;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * What NetEase's servers would push to this client; tests and the example call these. Everything
 * reaches the observers on the calling thread.
 */
public final class NimServer {
    private NimServer() {
    }

    private static AuthServiceImpl auth() {
        return (AuthServiceImpl) NIMClient.getService(AuthService.class);
    }

    private static MsgServiceImpl msg() {
        return (MsgServiceImpl) NIMClient.getService(MsgService.class);
    }

    private static MsgServiceObserveImpl msgObservers() {
        return (MsgServiceObserveImpl) NIMClient.getService(MsgServiceObserve.class);
    }

    /** Forgets everything: login, messages, contacts, system messages, settings, observers, teams, users. */
    public static void reset() {
        NimObservers.clearAll();
        auth().reset();
        msg().reset();
        ((SystemMessageServiceImpl) NIMClient.getService(SystemMessageService.class)).reset();
        ((MixPushServiceImpl) NIMClient.getService(MixPushService.class)).reset();
        TeamServer.reset();
        UserServer.reset();
    }

    /** The logged-in account, or null. */
    public static String account() {
        return auth().account;
    }

    /** The account's name in the client's user cache, or null. */
    public static String nick(String account) {
        NimUserInfo u = account == null ? null : NIMClient.getService(UserService.class).getUserInfo(account);
        return u == null ? null : u.getName();
    }

    /**
     * A message arrives (Out when fromAccount is the logged-in account, else In). A FileAttachment
     * is handed over as the server has it: its file becomes the server copy, to be downloaded. A
     * custom message's attachment is its JSON (attachment.toJson(true), or else content) run
     * through the registered MsgAttachmentParser.
     */
    public static IMMessage receive(String fromAccount, SessionTypeEnum type, String sessionId, MsgTypeEnum msgType,
            String content, MsgAttachment attachment) {
        if (msgType == MsgTypeEnum.custom) {
            attachment = msg().parseCustom(attachment != null ? attachment.toJson(true) : content);
        } else if (attachment instanceof FileAttachment && !((FileAttachment) attachment).deliver()) {
            throw new IllegalArgumentException("no file for " + attachment.toJson(false));
        }
        boolean mine = fromAccount != null && fromAccount.equals(account());
        IMMessage m = new IMMessage(UUID.randomUUID().toString(), sessionId, type, msgType, fromAccount,
                mine ? MsgDirectionEnum.Out : MsgDirectionEnum.In, System.currentTimeMillis());
        m.setFromNick(nick(fromAccount));
        m.setContent(content);
        m.setAttachment(attachment);
        m.setStatus(MsgStatusEnum.success);
        msg().receive(m);
        return m;
    }

    /** An image (MsgTypeEnum.image) or file message carrying a copy of this file. */
    public static IMMessage receiveFile(String fromAccount, SessionTypeEnum type, String sessionId, MsgTypeEnum msgType, File file) {
        FileAttachment a = msgType == MsgTypeEnum.image ? new ImageAttachment(file, file.getName())
                : new FileAttachment(file, file.getName());
        return receive(fromAccount, type, sessionId, msgType, null, a);
    }

    /** A system message (unread, status init); its observers hear it, then the new unread count. */
    public static SystemMessage systemMessage(SystemMessageType type, String fromAccount, String targetId,
            String content, Object attachObject) {
        return ((SystemMessageServiceImpl) NIMClient.getService(SystemMessageService.class))
                .receive(type, fromAccount, targetId, content, attachObject);
    }

    public static CustomNotification customNotification(String content) {
        CustomNotification n = new CustomNotification(content, System.currentTimeMillis());
        msgObservers().customNotification.fire(n);
        return n;
    }

    /** The other side of this P2P session has read my messages up to time. */
    public static void receipt(String sessionId, long time) {
        msgObservers().receipt.fire(Collections.singletonList(new MessageReceipt(sessionId, time)));
    }

    /** The sender revoked this message: it leaves the store; null when it was not there. */
    public static IMMessage revoke(String uuid) {
        return msg().revoked(uuid);
    }

    /**
     * The online status changes (KICKOUT, KICK_BY_OTHER_CLIENT, UNLOGIN also end the login);
     * the observers hear it when it differs from the current one.
     */
    public static void status(StatusCode code) {
        auth().setStatus(code);
    }

    /** Another device logs in with this account; the other-clients observers hear the list. */
    public static OnlineClient otherClient(String os, String clientIp, int clientType) {
        OnlineClient c = new OnlineClient(os, clientIp, clientType, System.currentTimeMillis());
        auth().clients.add(c);
        AuthServiceImpl.observers().otherClients.fire(new ArrayList<>(auth().clients));
        return c;
    }

    /** The data sync after login is done. */
    public static void syncDone() {
        AuthServiceImpl.observers().loginSync.fire(LoginSyncStatus.SYNC_COMPLETED);
    }

    /** What the app told the server: time of the last read receipt it sent for the session, or 0. */
    public static long receiptSent(String sessionId) {
        return msg().receiptSent(sessionId);
    }
}
