/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/** A member got another role in the group. */
public class ECChangeMemberRoleMsg extends ECGroupNoticeMessage {
    public String getRoleMsg() {
        return declared;
    }
}
