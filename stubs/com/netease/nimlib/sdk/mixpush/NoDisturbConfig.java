/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.mixpush;

import java.io.Serializable;

public class NoDisturbConfig implements Serializable {
    private final boolean open;

    public NoDisturbConfig(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
