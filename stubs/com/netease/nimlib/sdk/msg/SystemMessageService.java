/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

public interface SystemMessageService {
    /** Newest first, skipping offset. */
    InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit);

    int querySystemMessageUnreadCountBlock();

    void resetSystemMessageUnreadCount();

    void clearSystemMessages();

    /** False when there is no system message with this id. */
    boolean setSystemMessageStatus(long messageId, SystemMessageStatus status);
}
