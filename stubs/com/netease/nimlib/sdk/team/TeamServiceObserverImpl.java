/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/** Keeps the observers in TeamServer, which tells them on the pushing thread. */
public class TeamServiceObserverImpl implements TeamServiceObserver {

    @Override
    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        TeamServer.observe(TeamServer.TEAM_UPDATE, observer, register);
    }

    @Override
    public void observeTeamRemove(Observer<Team> observer, boolean register) {
        TeamServer.observe(TeamServer.TEAM_REMOVE, observer, register);
    }

    @Override
    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        TeamServer.observe(TeamServer.MEMBER_UPDATE, observer, register);
    }

    @Override
    public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
        TeamServer.observe(TeamServer.MEMBER_REMOVE, observer, register);
    }
}
