/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.team.TeamServer.MemberData;
import com.netease.nimlib.sdk.team.TeamServer.TeamData;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * TeamService over TeamServer's teams, acting as the logged-in account. Errors: unknown team 803,
 * I am not in the team (or the target member is not) 804, not allowed 802, already in 809,
 * no such invite or application 404.
 */
public class TeamServiceImpl implements TeamService {

    /** 0 when the team exists and I am in it (and manage it, when admin), else the error code. */
    private static int check(TeamData t, boolean admin) {
        if (t == null) {
            return TeamServer.TEAM_NOT_FOUND;
        }
        MemberData me = t.members.get(NimServer.account());
        if (me == null) {
            return TeamServer.NOT_MEMBER;
        }
        return admin && me.type == TeamMemberType.Normal ? TeamServer.NO_PERMISSION : 0;
    }

    private static TeamData find(String teamId) {
        return TeamServer.TEAMS.get(teamId);
    }

    @Override
    public InvocationFuture<Team> queryTeam(String teamId) {
        Team t = find(teamId);
        return t == null ? NimFuture.<Team>failure(TeamServer.TEAM_NOT_FOUND) : NimFuture.success(t);
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        return find(teamId);
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamList() {
        List<Team> list = new ArrayList<>();
        for (TeamData t : TeamServer.TEAMS.values()) {
            if (t.isMyTeam()) {
                list.add(t);
            }
        }
        return NimFuture.success(list);
    }

    @Override
    public InvocationFuture<List<Team>> queryTeamListById(List<String> teamIds) {
        List<Team> list = new ArrayList<>();
        for (String id : teamIds) {
            if (find(id) != null) {
                list.add(find(id));
            }
        }
        return NimFuture.success(list);
    }

    @Override
    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        TeamData t = find(teamId);
        return t == null ? NimFuture.<List<TeamMember>>failure(TeamServer.TEAM_NOT_FOUND)
                : NimFuture.<List<TeamMember>>success(new ArrayList<TeamMember>(t.members.values()));
    }

    @Override
    public InvocationFuture<TeamMember> queryTeamMember(String teamId, String account) {
        TeamData t = find(teamId);
        TeamMember m = t == null ? null : t.members.get(account);
        return m != null ? NimFuture.success(m)
                : NimFuture.<TeamMember>failure(t == null ? TeamServer.TEAM_NOT_FOUND : TeamServer.NOT_MEMBER);
    }

    @Override
    public List<TeamMember> queryMutedTeamMembers(String teamId) {
        List<TeamMember> list = new ArrayList<>();
        TeamData t = find(teamId);
        if (t != null) {
            for (MemberData m : t.members.values()) {
                if (m.mute) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    @Override
    public InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick) {
        TeamData t = find(teamId);
        int c = check(t, !account.equals(NimServer.account()));
        if (c != 0) {
            return NimFuture.failure(c);
        }
        MemberData m = t.members.get(account);
        if (m == null) {
            return NimFuture.failure(TeamServer.NOT_MEMBER);
        }
        m.nick = nick;
        TeamServer.tell(TeamServer.MEMBER_UPDATE, Collections.<TeamMember>singletonList(m));
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        TeamData t = find(teamId);
        int c = check(t, t != null && t.inviteMode == 0);
        if (c != 0) {
            return NimFuture.failure(c);
        }
        List<String> added = new ArrayList<>();
        for (String a : accounts) {
            if (!t.members.containsKey(a) && !added.contains(a)) {
                added.add(a);
            }
        }
        if (added.isEmpty()) {
            return NimFuture.failure(TeamServer.ALREADY_MEMBER);
        }
        String me = NimServer.account();
        List<TeamMember> members = new ArrayList<>();
        for (String a : added) {
            if (t.beInviteMode == 0) {
                t.invites.put(a, me);
            } else {
                members.add(t.join(a, TeamMemberType.Normal));
            }
        }
        if (members.isEmpty()) {
            return NimFuture.failure(TeamServer.INVITE_SENT);
        }
        TeamServer.tell(TeamServer.MEMBER_UPDATE, members);
        TeamServer.notice(t, me, new MemberChangeAttachment(NotificationType.InviteMember, added));
        return NimFuture.success(added);
    }

    /** 0 when the team exists and an invitation for me from inviter waits, else the error code. */
    private static int invited(TeamData t, String inviter) {
        return t == null ? TeamServer.TEAM_NOT_FOUND
                : inviter.equals(t.invites.get(NimServer.account())) ? 0 : ResponseCode.RES_ENONEXIST;
    }

    @Override
    public InvocationFuture<Void> acceptInvite(String teamId, String inviter) {
        TeamData t = find(teamId);
        int c = invited(t, inviter);
        if (c != 0) {
            return NimFuture.failure(c);
        }
        String me = NimServer.account();
        TeamServer.joined(t, t.join(me, TeamMemberType.Normal), me, NotificationType.AcceptInvite);
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason) {
        TeamData t = find(teamId);
        int c = invited(t, inviter);
        if (c != 0) {
            return NimFuture.failure(c);
        }
        // The reason is ignored and the inviter is told nothing in this stub, while the SDK sends
        // the inviter a system message carrying the reason.
        t.invites.remove(NimServer.account());
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> passApply(String teamId, String account) {
        TeamData t = find(teamId);
        int c = check(t, true);
        if (c != 0 || !t.applies.contains(account)) {
            return NimFuture.failure(c != 0 ? c : ResponseCode.RES_ENONEXIST);
        }
        TeamServer.joined(t, t.join(account, TeamMemberType.Normal), NimServer.account(), NotificationType.PassTeamApply);
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> rejectApply(String teamId, String account, String reason) {
        TeamData t = find(teamId);
        int c = check(t, true);
        // The reason is ignored and the applicant is told nothing in this stub, while the SDK
        // sends the applicant a system message carrying the reason.
        if (c != 0 || !t.applies.remove(account)) {
            return NimFuture.failure(c != 0 ? c : ResponseCode.RES_ENONEXIST);
        }
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> removeMember(String teamId, String account) {
        TeamData t = find(teamId);
        int c = check(t, true);
        if (c != 0) {
            return NimFuture.failure(c);
        }
        MemberData m = t.members.get(account);
        if (m == null) {
            return NimFuture.failure(TeamServer.NOT_MEMBER);
        }
        String me = NimServer.account();
        if (m.type == TeamMemberType.Owner || account.equals(me)
                || m.type == TeamMemberType.Manager && t.members.get(me).type != TeamMemberType.Owner) {
            return NimFuture.failure(TeamServer.NO_PERMISSION);
        }
        TeamServer.notice(t, me, new MemberChangeAttachment(NotificationType.KickMember, Collections.singletonList(account)));
        TeamServer.left(t, m, true);
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> quitTeam(String teamId) {
        TeamData t = find(teamId);
        int c = check(t, false);
        if (c != 0) {
            return NimFuture.failure(c);
        }
        MemberData me = t.members.get(NimServer.account());
        if (me.type == TeamMemberType.Owner) {
            return NimFuture.failure(TeamServer.NO_PERMISSION);
        }
        TeamServer.left(t, me, false);
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<Void> muteTeamMember(String teamId, String account, boolean mute) {
        TeamData t = find(teamId);
        int c = check(t, true);
        if (c != 0) {
            return NimFuture.failure(c);
        }
        MemberData m = t.members.get(account);
        if (m == null) {
            return NimFuture.failure(TeamServer.NOT_MEMBER);
        }
        if (m.type == TeamMemberType.Owner) {
            return NimFuture.failure(TeamServer.NO_PERMISSION);
        }
        m.mute = mute;
        TeamServer.tell(TeamServer.MEMBER_UPDATE, Collections.<TeamMember>singletonList(m));
        TeamServer.notice(t, NimServer.account(), new MuteMemberAttachment(Collections.singletonList(account), mute));
        return NimFuture.success(null);
    }

    @Override
    public InvocationFuture<Team> applyJoinTeam(String teamId, String postscript) {
        TeamData t = find(teamId);
        String me = NimServer.account();
        if (t == null || me == null) {
            return NimFuture.failure(t == null ? TeamServer.TEAM_NOT_FOUND : ResponseCode.RES_FORBIDDEN);
        }
        if (t.members.containsKey(me)) {
            return NimFuture.failure(TeamServer.ALREADY_MEMBER);
        }
        if (t.verify == VerifyTypeEnum.Free) {
            TeamServer.joined(t, t.join(me, TeamMemberType.Normal), me, NotificationType.PassTeamApply);
        } else if (t.verify == VerifyTypeEnum.Apply) {
            // The postscript is ignored and nobody is told of the application in this stub, while
            // the SDK sends the team's owner and managers a system message carrying it.
            t.applies.add(me);
        } else {
            return NimFuture.failure(TeamServer.NO_PERMISSION);
        }
        return NimFuture.<Team>success(t);
    }

    @Override
    public InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType) {
        TeamData t = find(teamId);
        int c = check(t, false);
        if (c != 0) {
            return NimFuture.failure(c);
        }
        t.notifyType = notifyType;
        TeamServer.teamUpdated(t);
        return NimFuture.success(null);
    }
}
