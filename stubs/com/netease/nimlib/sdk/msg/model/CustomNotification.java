/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/**
 * Holds no session or sender, unlike the SDK's.
 */
public class CustomNotification implements Serializable {
    private final String content;
    private final long time;

    public CustomNotification(String content, long time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
