/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.friend.model;

import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;

/** Attachment of a TeamInvite / DeclineTeamInvite system message. */
public class TeamInviteNotify implements Serializable {
    private final Team team;

    public TeamInviteNotify(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }
}
