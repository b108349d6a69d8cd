/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg.constant;

/** The value is the position in this list. */
public enum AttachStatusEnum {
    def, transferred, fail;

    public int getValue() {
        return ordinal();
    }
}
