/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

/** Teams and their members (state kept by TeamServer). */
public interface TeamService {
    InvocationFuture<Team> queryTeam(String teamId);

    /** The team, or null when unknown. */
    Team queryTeamBlock(String teamId);

    /** The teams I am a member of. */
    InvocationFuture<List<Team>> queryTeamList();

    /** The known teams among these ids. */
    InvocationFuture<List<Team>> queryTeamListById(List<String> teamIds);

    InvocationFuture<List<TeamMember>> queryMemberList(String teamId);

    InvocationFuture<TeamMember> queryTeamMember(String teamId, String account);

    List<TeamMember> queryMutedTeamMembers(String teamId);

    InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick);

    /** The accounts added; fails with 810 when they were invited and must accept first. */
    InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts);

    InvocationFuture<Void> acceptInvite(String teamId, String inviter);

    InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason);

    InvocationFuture<Void> passApply(String teamId, String account);

    InvocationFuture<Void> rejectApply(String teamId, String account, String reason);

    InvocationFuture<Void> removeMember(String teamId, String account);

    InvocationFuture<Void> quitTeam(String teamId);

    InvocationFuture<Void> muteTeamMember(String teamId, String account, boolean mute);

    /** Joins a free team, or leaves an application with an apply team; answers the team. */
    InvocationFuture<Team> applyJoinTeam(String teamId, String postscript);

    InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType);
}
