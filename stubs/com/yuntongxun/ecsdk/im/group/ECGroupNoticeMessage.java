/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/**
 * A group notice pushed by the server. The subclass matches the type (see create); the fields
 * every notice carries live here, the type-specific getters in the subclasses.
 */
public class ECGroupNoticeMessage {
    public enum ECGroupMessageType {
        INVITE, PROPOSE, REPLY_JOIN, REPLY_INVITE, JOIN, QUIT, REMOVE_MEMBER, DISMISS, MODIFY_GROUP,
        CHANGE_ADMIN, CHANGE_MEMBER_ROLE
    }

    protected ECGroupMessageType type;
    protected String msgId, groupId, groupName, dateCreated, sender;
    protected boolean isDiscuss;
    /** Account the notice is about, its nickname, the group admin, a text, and a reply state. */
    protected String member, nickName, admin, declared;
    protected int confirm;

    ECGroupNoticeMessage() {
    }

    /** Server side: builds the notice of the given type; declared holds the text of the type. */
    public static ECGroupNoticeMessage create(ECGroupMessageType type, String msgId, String groupId,
            String groupName, boolean isDiscuss, String sender, String member, String nickName,
            String admin, String declared, int confirm) {
        ECGroupNoticeMessage m;
        switch (type) {
            case INVITE: m = new ECInviterMsg(); break;
            case PROPOSE: m = new ECProposerMsg(); break;
            case REPLY_JOIN: m = new ECReplyJoinGroupMsg(); break;
            case REPLY_INVITE: m = new ECReplyInviteGroupMsg(); break;
            case JOIN: m = new ECJoinGroupMsg(); break;
            case QUIT: m = new ECQuitGroupMsg(); break;
            case REMOVE_MEMBER: m = new ECRemoveMemberMsg(); break;
            case DISMISS: m = new ECDismissGroupMsg(); break;
            case MODIFY_GROUP: m = new ECModifyGroupMsg(); break;
            case CHANGE_ADMIN: m = new ECChangeAdminMsg(); break;
            default: m = new ECChangeMemberRoleMsg(); break;
        }
        m.type = type;
        m.msgId = msgId;
        m.groupId = groupId;
        m.groupName = groupName;
        m.isDiscuss = isDiscuss;
        m.sender = sender;
        m.member = member;
        m.nickName = nickName;
        m.admin = admin;
        m.declared = declared;
        m.confirm = confirm;
        m.dateCreated = String.valueOf(System.currentTimeMillis());
        return m;
    }

    public ECGroupMessageType getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getSender() {
        return sender;
    }

    public boolean isDiscuss() {
        return isDiscuss;
    }
}
