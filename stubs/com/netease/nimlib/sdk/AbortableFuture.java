/*
 * Stand-in for the NetEase IM SDK (not served on a JVM): a pending request that can be given up.
 */
package com.netease.nimlib.sdk;

/**
 * The SDK's AbortableFuture also declares abort(); this stub declares nothing of its own, so a
 * pending request made here cannot be given up.
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {
}
