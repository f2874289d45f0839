/*
 * Stand-in for the NetEase IM SDK's team service (a chat service, not served on a JVM): teams are
 * made in memory, with the logged-in account as creator and the invited accounts as members.
 */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Invocation;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<String, Team>();

    /**
     * fields, type and postscript are ignored here, while the SDK applies them to the new team;
     * the id is a running count ("1", "2", ...), not one the IM service issues.
     */
    public InvocationFuture<Team> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                             String postscript, List<String> members) {
        String creator = NIMClient.getService(AuthService.class).getAccount();
        List<String> accounts = new ArrayList<String>();
        accounts.add(creator);
        for (String member : members) {
            if (!accounts.contains(member)) {
                accounts.add(member);
            }
        }
        Team team = new Team(String.valueOf(teams.size() + 1), accounts);
        teams.put(team.getId(), team);
        return new Invocation<Team>(team, 0);
    }

    public Team queryTeamBlock(String teamId) {
        return teams.get(teamId);
    }
}
