/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib, a sign-in/chat service not served on a JVM):
 * the callback of an IM request.
 */
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
