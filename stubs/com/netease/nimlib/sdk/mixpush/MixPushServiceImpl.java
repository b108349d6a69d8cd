/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;

/** Keeps the push setting the app last wrote (off until then). */
public class MixPushServiceImpl implements MixPushService {
    private boolean open;

    public void reset() {
        open = false;
    }

    @Override
    public NoDisturbConfig getPushNoDisturbConfig() {
        return new NoDisturbConfig(open);
    }

    @Override
    public InvocationFuture<Void> setPushNoDisturbConfig(boolean open) {
        this.open = open;
        return NimFuture.success(null);
    }
}
