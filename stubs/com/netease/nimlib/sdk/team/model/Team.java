/*
 * Stand-in for the NetEase IM SDK (not served on a JVM): a team (group chat) as the stand-in
 * TeamService made it.
 */
package com.netease.nimlib.sdk.team.model;

import java.util.List;

public class Team {
    private final String id;
    private final List<String> members;

    public Team(String id, List<String> members) {
        this.id = id;
        this.members = members;
    }

    public String getId() {
        return id;
    }

    /** The accounts in the team, creator first (the stand-in's record, read by a host). */
    public List<String> getMemberAccounts() {
        return members;
    }
}
