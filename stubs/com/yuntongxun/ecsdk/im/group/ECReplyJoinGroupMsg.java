/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/** The group admin answered a join request; confirm 3 agreed, 4 refused. */
public class ECReplyJoinGroupMsg extends ECGroupNoticeMessage {
    public String getMember() {
        return member;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAdmin() {
        return admin;
    }

    public int getConfirm() {
        return confirm;
    }
}
