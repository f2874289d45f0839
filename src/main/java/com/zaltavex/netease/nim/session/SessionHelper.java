package com.zaltavex.netease.nim.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens IM chat sessions.
 */
public class SessionHelper {

    /** Opens the 1:1 chat screen with account. */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
