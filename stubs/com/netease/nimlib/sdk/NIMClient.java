/*
 * Stand-in for the NetEase IM SDK's NIMClient (a sign-in/chat service, not served on a JVM). It keeps
 * the notification settings it is given, where the SDK would apply them, and hands out one
 * in-memory instance of each service.
 */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.TeamService;

public class NIMClient {
    /** The settings last applied (read by a host). */
    public static boolean notificationToggle;
    public static StatusBarNotificationConfig statusBarConfig;

    private static final AuthService authService = new AuthService();
    private static final TeamService teamService = new TeamService();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service == AuthService.class) {
            return (T) authService;
        }
        if (service == TeamService.class) {
            return (T) teamService;
        }
        throw new IllegalArgumentException(service.getName());
    }

    public static void toggleNotification(boolean on) {
        notificationToggle = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
