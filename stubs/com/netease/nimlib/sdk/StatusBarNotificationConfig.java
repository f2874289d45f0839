/*
 * Stand-in for the NetEase IM SDK (not served on a JVM): how new messages show in the status bar.
 */
package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Holds no settings, unlike the SDK's class, which has public fields such as ring and vibrate, so
 * a config passed on here carries nothing.
 */
public class StatusBarNotificationConfig implements Serializable {
}
