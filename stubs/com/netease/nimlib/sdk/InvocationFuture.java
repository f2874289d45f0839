/*
 * Stand-in for the NetEase IM SDK (not served on a JVM): the pending result of an IM request.
 */
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
