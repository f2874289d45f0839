/*
 * Part of the NetEase IM SDK stand-in (not served on a JVM): the answer of a stand-in request,
 * handed to its callback on the main thread, as the SDK does, unless it was aborted first.
 */
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class Invocation<T> implements AbortableFuture<T> {
    private final T result;
    private final int failCode;
    private boolean aborted;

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
                if (aborted || callback == null) {
                    return;
                }
                if (failCode == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(failCode);
                }
            }
        });
    }

    @Override
    public boolean abort() {
        aborted = true;
        return true;
    }
}
