package com.zaltavex.netease.nim.team;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Creates teams (group chats).
 */
public class TeamCreateHelper {
    private static final String TAG = TeamCreateHelper.class.getSimpleName();

    /**
     * Creates a normal team of the logged-in user and memberAccounts. Unless isNeedBack, the team's
     * chat screen opens; callback (may be null) gets the result.
     */
    public static void createNormalTeam(final Context context, List<String> memberAccounts, final boolean isNeedBack,
                                        final RequestCallback<Team> callback) {
        NIMClient.getService(TeamService.class).createTeam(new HashMap<TeamFieldEnum, Serializable>(),
                TeamTypeEnum.Normal, "", memberAccounts).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                LogUtil.i(TAG, "create normal team success, team id=" + team.getId());
                if (!isNeedBack) {
                    NimUIKit.startTeamSession(context, team.getId());
                }
                if (callback != null) {
                    callback.onSuccess(team);
                }
            }

            @Override
            public void onFailed(int code) {
                LogUtil.i(TAG, "create normal team failed, code=" + code);
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                LogUtil.i(TAG, "create normal team exception");
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
    }
}
