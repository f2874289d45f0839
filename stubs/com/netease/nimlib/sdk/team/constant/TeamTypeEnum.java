/*
 * Stand-in for the NetEase IM SDK (not served on a JVM): the kinds of team.
 */
package com.netease.nimlib.sdk.team.constant;

public enum TeamTypeEnum {
    /**
     * Normal is the only kind here; the SDK's enum also has Advanced.
     */
    Normal
}
