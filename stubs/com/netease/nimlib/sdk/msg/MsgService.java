/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** setChattingAccount: the user is on the session list. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";
    /** setChattingAccount: the user is in no session. */
    String MSG_CHATTING_ACCOUNT_NONE = "none";

    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend);

    InvocationFuture<Void> revokeMessage(IMMessage msg);

    InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage msg);

    InvocationFuture<Void> downloadAttachment(IMMessage msg, boolean thumb);

    void updateIMMessage(IMMessage msg);

    void updateIMMessageStatus(IMMessage msg);

    List<IMMessage> queryMessageListByUuidBlock(List<String> uuids);

    /** Messages of the anchor's session before (QUERY_OLD) or after it, the limit nearest to it. */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    /** The server's history before the anchor, newest first. */
    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    void deleteChattingHistory(IMMessage msg);

    void clearChattingHistory(String sessionId, SessionTypeEnum sessionType);

    InvocationFuture<Void> saveMessageToLocal(IMMessage msg, boolean notify);

    InvocationFuture<Void> saveMessageToLocalEx(IMMessage msg, boolean notify, long time);

    void clearMsgDatabase(boolean clearRecent);

    void setChattingAccount(String sessionId, SessionTypeEnum sessionType);

    /** Newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    RecentContact queryRecentContact(String sessionId, SessionTypeEnum sessionType);

    /** Keeps the tag and extension of the given contact for its session. */
    void updateRecentContact(RecentContact contact);

    void deleteRecentContact(String sessionId, SessionTypeEnum sessionType);

    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);

    int getTotalUnreadCount();
}
