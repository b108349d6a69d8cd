/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/** Someone joined the group. */
public class ECJoinGroupMsg extends ECGroupNoticeMessage {
    public String getMember() {
        return member;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDeclared() {
        return declared;
    }
}
