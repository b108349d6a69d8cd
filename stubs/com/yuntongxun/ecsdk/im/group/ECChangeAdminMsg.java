/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/** The group has a new admin (member). */
public class ECChangeAdminMsg extends ECGroupNoticeMessage {
    public String getMember() {
        return member;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
