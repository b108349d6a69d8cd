/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

/** The system messages received, newest first; NimServer.systemMessage adds them. */
public class SystemMessageServiceImpl implements SystemMessageService {
    /**
     * Received system messages live only in this in-memory list, newest at index 0, rather than
     * with NetEase servers; receive numbers them from lastId, and the unread count is recounted
     * from each message's flag whenever it is asked for.
     */
    private final List<SystemMessage> messages = new ArrayList<>();
    private long lastId;

    public void reset() {
        messages.clear();
        lastId = 0;
    }

    private static SystemMessageObserverImpl observers() {
        return (SystemMessageObserverImpl) NIMClient.getService(SystemMessageObserver.class);
    }

    /** Stand-in: a system message arrives; the observers hear it and the new unread count. */
    public SystemMessage receive(SystemMessageType type, String fromAccount, String targetId, String content, Object attach) {
        SystemMessage m = new SystemMessage(++lastId, type, fromAccount, targetId, content, attach, System.currentTimeMillis());
        messages.add(0, m);
        observers().receive.fire(m);
        observers().unreadCount.fire(querySystemMessageUnreadCountBlock());
        return m;
    }

    @Override
    public InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), messages.size());
        int to = limit > 0 ? Math.min(from + limit, messages.size()) : messages.size();
        return NimFuture.<List<SystemMessage>>success(new ArrayList<>(messages.subList(from, to)));
    }

    @Override
    public int querySystemMessageUnreadCountBlock() {
        int count = 0;
        for (SystemMessage m : messages) {
            count += m.isUnread() ? 1 : 0;
        }
        return count;
    }

    @Override
    public void resetSystemMessageUnreadCount() {
        for (SystemMessage m : messages) {
            m.setUnread(false);
        }
        observers().unreadCount.fire(0);
    }

    @Override
    public void clearSystemMessages() {
        messages.clear();
        observers().unreadCount.fire(0);
    }

    @Override
    public boolean setSystemMessageStatus(long messageId, SystemMessageStatus status) {
        for (SystemMessage m : messages) {
            if (m.getMessageId() == messageId) {
                m.setStatus(status);
                return true;
            }
        }
        return false;
    }
}
