/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The message store (by uuid, in arrival order), which messages reached the server, the recent
 * contacts that follow the messages, and the read receipts this client sent.
 */
public class MsgServiceImpl implements MsgService {
    private final Map<String, IMMessage> store = new LinkedHashMap<>();
    private final Set<String> onServer = new HashSet<>();
    private final Map<String, Recent> recents = new LinkedHashMap<>();
    private final Map<String, Long> receiptsSent = new HashMap<>();
    private MsgAttachmentParser parser;
    private String chatting;

    public void reset() {
        store.clear();
        onServer.clear();
        recents.clear();
        receiptsSent.clear();
        parser = null;
        chatting = null;
    }

    private static MsgServiceObserveImpl observers() {
        return (MsgServiceObserveImpl) NIMClient.getService(MsgServiceObserve.class);
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    /** Stand-in: the attachment of a received custom message, parsed from its JSON. */
    public MsgAttachment parseCustom(String json) {
        return parser == null || json == null ? null : parser.parse(json);
    }

    /** Stand-in: a message arrives from the server. */
    public void receive(IMMessage m) {
        store.put(m.getUuid(), m);
        onServer.add(m.getUuid());
        observers().receive.fire(Collections.singletonList(m));
        recent(m);
    }

    /** Stand-in: the sender revoked a message; null when it is not here. */
    public IMMessage revoked(String uuid) {
        IMMessage m = remove(uuid);
        if (m != null) {
            observers().revoke.fire(new RevokeMsgNotification(m));
        }
        return m;
    }

    /** Stand-in: time of the last read receipt sent for this session, or 0. */
    public long receiptSent(String sessionId) {
        Long t = receiptsSent.get(sessionId);
        return t == null ? 0 : t;
    }

    private IMMessage remove(String uuid) {
        // Clearing onServer as well means a local delete also drops the message from what
        // pullMessageHistory and revokeMessage treat as being on the server. The NetEase SDK
        // differs: deleting local history there leaves the server's copy in place.
        onServer.remove(uuid);
        return store.remove(uuid);
    }

    private void recent(IMMessage m) {
        String k = key(m.getSessionId(), m.getSessionType());
        Recent r = recents.get(k);
        if (r == null) {
            r = new Recent();
            recents.put(k, r);
        }
        if (r.last == null || m.getTime() >= r.last.getTime()) {
            r.last = m;
        }
        CustomMessageConfig c = m.getConfig();
        if (m.getDirect() == MsgDirectionEnum.In && (c == null || c.enableUnreadCount) && !k.equals(chatting)) {
            r.unread++;
        }
        observers().recentContact.fire(Collections.<RecentContact>singletonList(r));
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** Fails (status fail) when not logged in or when the attachment's file is missing. */
    @Override
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        if (msg == null) {
            return NimFuture.failure(ResponseCode.RES_EPARAM);
        }
        int code = NimServer.account() == null ? ResponseCode.RES_ETIMEOUT : ResponseCode.RES_SUCCESS;
        if (msg.getAttachment() instanceof FileAttachment) {
            boolean uploaded = ((FileAttachment) msg.getAttachment()).upload();
            msg.setAttachStatus(uploaded ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
            if (!uploaded) {
                code = ResponseCode.RES_ENONEXIST;
            }
        }
        msg.setTime(System.currentTimeMillis());
        msg.setStatus(code == ResponseCode.RES_SUCCESS ? MsgStatusEnum.success : MsgStatusEnum.fail);
        store.put(msg.getUuid(), msg);
        if (code == ResponseCode.RES_SUCCESS) {
            onServer.add(msg.getUuid());
        }
        recent(msg);
        observers().msgStatus.fire(msg);
        return code == ResponseCode.RES_SUCCESS ? NimFuture.<Void>success(null) : NimFuture.<Void>failure(code);
    }

    /** Only my own messages that reached the server. */
    @Override
    public InvocationFuture<Void> revokeMessage(IMMessage msg) {
        // No time limit applies here. The NetEase SDK also refuses a revoke once the server's
        // revoke time window has passed.
        if (msg == null || !onServer.contains(msg.getUuid())) {
            return NimFuture.failure(ResponseCode.RES_ENONEXIST);
        }
        if (!Objects.equals(msg.getFromAccount(), NimServer.account())) {
            return NimFuture.failure(ResponseCode.RES_FORBIDDEN);
        }
        remove(msg.getUuid());
        return NimFuture.success(null);
    }

    /** For a received P2P message of that session. */
    @Override
    public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage msg) {
        if (msg == null || msg.getDirect() != MsgDirectionEnum.In || msg.getSessionType() != SessionTypeEnum.P2P
                || !msg.getSessionId().equals(sessionId)) {
            return NimFuture.failure(ResponseCode.RES_EPARAM);
        }
        // Only the latest receipt time per session is recorded, and nothing reaches the peer. The
        // NetEase SDK sends the receipt to the other side.
        receiptsSent.put(sessionId, Math.max(receiptSent(sessionId), msg.getTime()));
        return NimFuture.success(null);
    }

    /** Thumbnails are the image itself here, so thumb makes no difference. */
    @Override
    public InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        if (msg == null || !(msg.getAttachment() instanceof FileAttachment)) {
            return NimFuture.failure(ResponseCode.RES_EPARAM);
        }
        boolean done = ((FileAttachment) msg.getAttachment()).download();
        msg.setAttachStatus(done ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        return done ? NimFuture.<Void>success(null) : NimFuture.<Void>failure(ResponseCode.RES_ENONEXIST);
    }

    @Override
    public void updateIMMessage(IMMessage msg) {
        if (msg != null && store.containsKey(msg.getUuid())) {
            store.put(msg.getUuid(), msg);
        }
    }

    @Override
    public void updateIMMessageStatus(IMMessage msg) {
        updateIMMessage(msg);
    }

    @Override
    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        for (String uuid : uuids) {
            if (store.containsKey(uuid)) {
                list.add(store.get(uuid));
            }
        }
        return list;
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc) {
        if (anchor == null) {
            return NimFuture.failure(ResponseCode.RES_EPARAM);
        }
        List<IMMessage> list = history(anchor, direction == QueryDirectionEnum.QUERY_OLD, limit, false);
        if (!asc) {
            Collections.reverse(list);
        }
        return NimFuture.success(list);
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        if (anchor == null) {
            return NimFuture.failure(ResponseCode.RES_EPARAM);
        }
        // This only filters the local store by onServer and ignores persist. The NetEase SDK
        // fetches the history from the server and, with persist set, saves it locally.
        List<IMMessage> list = history(anchor, true, limit, true);
        Collections.reverse(list);
        return NimFuture.success(list);
    }

    /**
     * The anchor session's messages (oldest first, equal times in arrival order) before or after
     * the anchor: by position for a stored anchor, by time for an empty one; limit <= 0: all.
     */
    private List<IMMessage> history(IMMessage anchor, boolean old, int limit, boolean serverOnly) {
        List<IMMessage> all = new ArrayList<>();
        for (IMMessage m : store.values()) {
            if (m.getSessionType() == anchor.getSessionType() && m.getSessionId().equals(anchor.getSessionId())
                    && (!serverOnly || onServer.contains(m.getUuid()))) {
                all.add(m);
            }
        }
        Collections.sort(all, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                return Long.compare(a.getTime(), b.getTime());
            }
        });
        int at = all.indexOf(store.get(anchor.getUuid()));
        List<IMMessage> list = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            long t = all.get(i).getTime();
            if (old ? (at >= 0 ? i < at : t <= anchor.getTime()) : (at >= 0 ? i > at : t >= anchor.getTime())) {
                list.add(all.get(i));
            }
        }
        if (limit > 0 && list.size() > limit) {
            list = new ArrayList<>(old ? list.subList(list.size() - limit, list.size()) : list.subList(0, limit));
        }
        return list;
    }

    @Override
    public void deleteChattingHistory(IMMessage msg) {
        if (msg != null) {
            remove(msg.getUuid());
        }
    }

    @Override
    public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
        for (IMMessage m : new ArrayList<>(store.values())) {
            if (m.getSessionType() == sessionType && m.getSessionId().equals(sessionId)) {
                remove(m.getUuid());
            }
        }
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify) {
        return msg == null ? NimFuture.<Void>failure(ResponseCode.RES_EPARAM) : saveMessageToLocalEx(msg, notify, msg.getTime());
    }

    /** Local only (never on the server); notify: the receive observers hear it. */
    @Override
    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time) {
        if (msg == null) {
            return NimFuture.failure(ResponseCode.RES_EPARAM);
        }
        msg.setTime(time);
        store.put(msg.getUuid(), msg);
        if (notify) {
            observers().receive.fire(Collections.singletonList(msg));
        }
        recent(msg);
        return NimFuture.success(null);
    }

    @Override
    public void clearMsgDatabase(boolean clearRecent) {
        store.clear();
        onServer.clear();
        if (clearRecent) {
            recents.clear();
        }
    }

    /** A session's incoming messages stop adding to its unread count while it is the chatting one. */
    @Override
    public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
        chatting = key(sessionId, sessionType);
        clearUnreadCount(sessionId, sessionType);
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = new ArrayList<RecentContact>(recents.values());
        Collections.sort(list, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return NimFuture.success(list);
    }

    @Override
    public RecentContact queryRecentContact(String sessionId, SessionTypeEnum sessionType) {
        return recents.get(key(sessionId, sessionType));
    }

    @Override
    public void updateRecentContact(RecentContact contact) {
        Recent r = contact == null ? null : recents.get(key(contact.getContactId(), contact.getSessionType()));
        if (r != null) {
            r.tag = contact.getTag();
            r.extension = contact.getExtension();
            observers().recentContact.fire(Collections.<RecentContact>singletonList(r));
        }
    }

    @Override
    public void deleteRecentContact(String sessionId, SessionTypeEnum sessionType) {
        Recent r = recents.remove(key(sessionId, sessionType));
        if (r != null) {
            observers().recentContactDeleted.fire(r);
        }
    }

    @Override
    public void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        Recent r = recents.get(key(sessionId, sessionType));
        if (r != null && r.unread != 0) {
            r.unread = 0;
            observers().recentContact.fire(Collections.<RecentContact>singletonList(r));
        }
    }

    @Override
    public int getTotalUnreadCount() {
        int total = 0;
        for (Recent r : recents.values()) {
            total += r.unread;
        }
        return total;
    }

    /** A recent contact: its session's latest message, kept even when that message is deleted. */
    private static class Recent implements RecentContact {
        IMMessage last;
        int unread;
        long tag;
        Map<String, Object> extension;

        @Override
        public String getContactId() {
            return last.getSessionId();
        }

        @Override
        public String getFromAccount() {
            return last.getFromAccount();
        }

        @Override
        public String getFromNick() {
            return last.getFromNick();
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return last.getSessionType();
        }

        @Override
        public String getRecentMessageId() {
            return last.getUuid();
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return last.getMsgType();
        }

        @Override
        public MsgStatusEnum getMsgStatus() {
            return last.getStatus();
        }

        @Override
        public void setMsgStatus(MsgStatusEnum status) {
            last.setStatus(status);
        }

        @Override
        public int getUnreadCount() {
            return unread;
        }

        @Override
        public String getContent() {
            return last.getContent();
        }

        @Override
        public long getTime() {
            return last.getTime();
        }

        @Override
        public MsgAttachment getAttachment() {
            return last.getAttachment();
        }

        @Override
        public void setTag(long tag) {
            this.tag = tag;
        }

        @Override
        public long getTag() {
            return tag;
        }

        @Override
        public Map<String, Object> getExtension() {
            return extension;
        }

        @Override
        public void setExtension(Map<String, Object> extension) {
            this.extension = extension;
        }
    }
}
