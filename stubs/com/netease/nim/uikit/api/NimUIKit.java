/*
 * Stand-in for NetEase's IM UIKit entry NimUIKit (a chat UI module over the IM SDK, not served): login
 * goes to the IM SDK stand-in; a session "screen" is an Intent for the kit's chat Activity, which is
 * not here, naming the account or team it opens.
 */
package com.netease.nim.uikit.api;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
    public static final String CHAT_ACTIVITY = "com.netease.nim.uikit.session.ChatActivity";

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(callback);
        return future;
    }

    public static void startP2PSession(Context context, String account) {
        startSession(context, account, "P2P");
    }

    public static void startTeamSession(Context context, String teamId) {
        startSession(context, teamId, "Team");
    }

    private static void startSession(Context context, String sessionId, String type) {
        Intent intent = new Intent().setClassName(context, CHAT_ACTIVITY);
        intent.putExtra("account", sessionId).putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
