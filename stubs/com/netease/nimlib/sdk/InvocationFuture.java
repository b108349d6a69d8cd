/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
