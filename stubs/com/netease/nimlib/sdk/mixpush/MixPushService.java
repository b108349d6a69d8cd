/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;

public interface MixPushService {
    NoDisturbConfig getPushNoDisturbConfig();

    InvocationFuture<Void> setPushNoDisturbConfig(boolean open);
}
