/* Stand-in for the Xiaomi push SDK: registration runs and connects to nothing (see README). */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
