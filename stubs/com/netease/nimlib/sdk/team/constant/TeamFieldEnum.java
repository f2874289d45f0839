/*
 * Stand-in for the NetEase IM SDK (not served on a JVM): the fields a team is created with.
 */
package com.netease.nimlib.sdk.team.constant;

/**
 * Declares no constants, unlike the SDK's enum, which names fields such as the team name, so no
 * field can be set when a team is made here.
 */
public enum TeamFieldEnum {
}
