/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im.group;

/** The group admin (member) changed the group; the document lists the new values. */
public class ECModifyGroupMsg extends ECGroupNoticeMessage {
    public String getMember() {
        return member;
    }

    public String getModifyDoc() {
        return declared;
    }
}
