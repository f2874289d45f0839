/*
 * Stand-in for the NetEase IM SDK (not served on a JVM): a team (group chat) as the stand-in
 * TeamService made it.
 */
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.util.List;

public class Team {
    private final String id;
    private final TeamTypeEnum type;
    private final String creator;
    private final List<String> members;

    public Team(String id, TeamTypeEnum type, String creator, List<String> members) {
        this.id = id;
        this.type = type;
        this.creator = creator;
        this.members = members;
    }

    public String getId() {
        return id;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public String getCreator() {
        return creator;
    }

    /** The accounts in the team, creator first (the stand-in's record, read by a host). */
    public List<String> getMemberAccounts() {
        return members;
    }
}
