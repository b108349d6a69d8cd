/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/** Someone asks the group owner to join. */
public class ECProposerMsg extends ECGroupNoticeMessage {
    public String getProposer() {
        return member;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDeclared() {
        return declared;
    }
}
