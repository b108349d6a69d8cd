/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk;

/** Online status of this client; the value is the position in this list. */
public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT;

    public int getValue() {
        return ordinal();
    }
}
