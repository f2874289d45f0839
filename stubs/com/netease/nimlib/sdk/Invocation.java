/*
 * Part of the NetEase IM SDK stand-in (not served on a JVM): the answer of a stand-in request,
 * handed to its callback on the main thread, as the SDK does.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class Invocation<T> implements AbortableFuture<T> {
    private final T result;
    private final int failCode;

    /** A request that succeeds with result (failCode 0) or fails with failCode. */
    public Invocation(T result, int failCode) {
        this.result = result;
        this.failCode = failCode;
    }

    @Override
    public void setCallback(final RequestCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failCode == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(failCode);
                }
            }
        });
    }
}
