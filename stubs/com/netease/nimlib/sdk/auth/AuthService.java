/*
 * Stand-in for the NetEase IM SDK's login service (a sign-in service, not served on a JVM): a login
 * succeeds for a non-empty account and token and fails with code 302 (bad account or token)
 * otherwise. It remembers the account logged in.
 */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.Invocation;

public class AuthService {
    private String account;

    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        if (TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return new Invocation<LoginInfo>(null, 302);
        }
        account = info.getAccount();
        return new Invocation<LoginInfo>(info, 0);
    }

    /** The account of the last successful login. */
    public String getAccount() {
        return account;
    }
}
