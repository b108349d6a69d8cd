/*
 * Mutable holder for one group notice, filled through setters and then turned into JSON by Gson.
 * It has no getters because Gson reads the fields directly.
 */
package com.quavalia.mobileoffice.plugin.imManager;

/**
 * 群组通知（Gson 转成 JSON 后回传 JS，字段名即 JS 的属性名）
 */
public class IMGroupNoticeBean {

    // 通知类型
    private int msgType;

    // 通知ID
    private String msgId;

    // 群组ID
    private String groupId;

    // 群组名称
    private String groupName;

    // 是否讨论组
    private boolean isDiscuss;

    // 通知时间
    private String dateCreate;

    // 发送者
    private String sender;

    // 相关成员账号
    private String member;

    // 成员昵称
    private String nickName;

    // 管理员
    private String admin;

    // 理由或修改内容
    private String declared;

    // 处理状态
    private int confirm;

    /**
     * Only msgType is set at construction, and every other field keeps its default until its
     * setter runs. Gson leaves the unset strings out, but confirm and isDiscuss still appear as 0
     * and false.
     */
    public IMGroupNoticeBean(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * The JSON key comes from the field, so JS sees isDiscuss, not discuss.
     */
    public void setDiscuss(boolean isDiscuss) {
        this.isDiscuss = isDiscuss;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }
}
