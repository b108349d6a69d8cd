/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/** Someone (admin) invites member; confirm 1 waits for the answer, 2 means already joined. */
public class ECInviterMsg extends ECGroupNoticeMessage {
    public String getAdmin() {
        return admin;
    }

    public String getMember() {
        return member;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDeclared() {
        return declared;
    }

    public int getConfirm() {
        return confirm;
    }
}
