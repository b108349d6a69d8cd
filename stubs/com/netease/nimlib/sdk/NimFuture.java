/* Stand-in for the NetEase IM SDK (in-memory, see README). Answers on the calling thread. */
package com.netease.nimlib.sdk;

public class NimFuture<T> implements InvocationFuture<T> {
    private final int code;
    private final T value;

    private NimFuture(int code, T value) {
        this.code = code;
        this.value = value;
    }

    public static <T> NimFuture<T> success(T value) {
        return new NimFuture<>(ResponseCode.RES_SUCCESS, value);
    }

    public static <T> NimFuture<T> failure(int code) {
        return new NimFuture<>(code, null);
    }

    @Override
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // Only onSuccess or onFailed is called here, never onException, which the SDK uses when a
        // request throws.
        if (code == ResponseCode.RES_SUCCESS) {
            callback.onSuccess(value);
        } else {
            callback.onFailed(code);
        }
    }
}
