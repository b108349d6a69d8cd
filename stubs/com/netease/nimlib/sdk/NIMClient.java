/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Environment;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceImpl;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();
    private static SDKOptions options;

    /** Starts from a clean state (NimServer.reset()), then logs in with the given info if any. */
    public static void init(Context context, LoginInfo info, SDKOptions sdkOptions) {
        options = sdkOptions;
        NimServer.reset();
        if (info != null) {
            getService(AuthService.class).login(info);
        }
    }

    /** One instance per JVM of the class named c.getName() + "Impl". */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> c) {
        Object s = SERVICES.get(c);
        if (s == null) {
            try {
                s = Class.forName(c.getName() + "Impl").getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + c.getName(), e);
            }
            SERVICES.put(c, s);
        }
        return (T) s;
    }

    public static StatusCode getStatus() {
        return ((AuthServiceImpl) getService(AuthService.class)).status;
    }

    /** Stand-in internal: SDKOptions.sdkStorageRootPath, or external storage + "/nim". */
    public static String storageRoot() {
        if (options != null && options.sdkStorageRootPath != null) {
            return options.sdkStorageRootPath;
        }
        return Environment.getExternalStorageDirectory() + "/nim";
    }
}
