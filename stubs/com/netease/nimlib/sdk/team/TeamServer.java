/* Stand-in for the NetEase IM SDK: server side, not an SDK member (in-memory, see README). */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.TeamInviteNotify;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.MuteMemberAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The teams the servers hold, and what they push to the logged-in account (NimServer.account()):
 * team/member observers and team notification messages, for teams that account is in.
 */
public final class TeamServer {
    public static final int NO_PERMISSION = 802;
    public static final int TEAM_NOT_FOUND = 803;
    public static final int NOT_MEMBER = 804;
    public static final int ALREADY_MEMBER = 809;
    /** addMembers when the invitees must accept first. */
    public static final int INVITE_SENT = 810;

    static final Map<String, TeamData> TEAMS = new LinkedHashMap<>();
    static final List<Observer<List<Team>>> TEAM_UPDATE = new ArrayList<>();
    static final List<Observer<Team>> TEAM_REMOVE = new ArrayList<>();
    static final List<Observer<List<TeamMember>>> MEMBER_UPDATE = new ArrayList<>();
    static final List<Observer<List<TeamMember>>> MEMBER_REMOVE = new ArrayList<>();

    private TeamServer() {
    }

    /** Forgets every team, pending invite and application, and every observer. */
    public static void reset() {
        TEAMS.clear();
        TEAM_UPDATE.clear();
        TEAM_REMOVE.clear();
        MEMBER_UPDATE.clear();
        MEMBER_REMOVE.clear();
    }

    /** The team, or null. */
    public static Team team(String teamId) {
        return TEAMS.get(teamId);
    }

    /** The member, or null when the account is not in the team. */
    public static TeamMember member(String teamId, String account) {
        TeamData t = TEAMS.get(teamId);
        return t == null ? null : t.members.get(account);
    }

    /** Whether the account has an invitation to the team waiting. */
    public static boolean isInvited(String teamId, String account) {
        TeamData t = TEAMS.get(teamId);
        return t != null && t.invites.containsKey(account);
    }

    /** Whether the account has an application to the team waiting. */
    public static boolean hasApplied(String teamId, String account) {
        TeamData t = TEAMS.get(teamId);
        return t != null && t.applies.contains(account);
    }

    /**
     * Creates (or replaces) a team owned by creator, with these other accounts as normal members.
     * Modes start at 0 (owner and managers invite and update; invitees must accept).
     * Pushes a team update when I am in it.
     */
    public static Team createTeam(String teamId, String name, String creator, VerifyTypeEnum verify, String... members) {
        TeamData t = new TeamData(teamId, creator);
        t.name = name;
        t.verify = verify;
        t.join(creator, TeamMemberType.Owner);
        for (String m : members) {
            t.join(m, TeamMemberType.Normal);
        }
        TEAMS.put(teamId, t);
        if (t.isMyTeam()) {
            teamUpdated(t);
        }
        return t;
    }

    /**
     * Changes team fields (values: String for texts, VerifyTypeEnum, Integer for modes). Pushes a
     * team update and an UpdateTeam notification from `by`. False when the team is unknown.
     */
    public static boolean updateTeam(String teamId, String by, Map<TeamFieldEnum, Object> fields) {
        TeamData t = TEAMS.get(teamId);
        if (t == null) {
            return false;
        }
        for (Map.Entry<TeamFieldEnum, Object> e : fields.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case Name: t.name = (String) v; break;
                case Icon: t.icon = (String) v; break;
                case Introduce: t.introduce = (String) v; break;
                case Announcement: t.announcement = (String) v; break;
                case Extension: t.extension = (String) v; break;
                case ServerExtension: t.serverExtension = (String) v; break;
                case VerifyType: t.verify = (VerifyTypeEnum) v; break;
                case BeInviteMode: t.beInviteMode = (Integer) v; break;
                case InviteMode: t.inviteMode = (Integer) v; break;
                case UpdateMode: t.updateMode = (Integer) v; break;
                case ExtensionUpdateMode: t.extensionUpdateMode = (Integer) v; break;
                default: break;
            }
        }
        if (t.isMyTeam()) {
            teamUpdated(t);
            notice(t, by, new UpdateTeamAttachment(fields));
        }
        return true;
    }

    /** Dismisses the team: a DismissTeam notification from `by`, then a team removal. */
    public static boolean dismissTeam(String teamId, String by) {
        TeamData t = TEAMS.remove(teamId);
        if (t == null) {
            return false;
        }
        if (t.isMyTeam()) {
            notice(t, by, new NotificationAttachment(NotificationType.DismissTeam));
            tell(TEAM_REMOVE, t);
        }
        return true;
    }

    /**
     * Adds the account as a normal member (its pending invite or application is used up).
     * Notification from `by`: PassTeamApply after an application, AcceptInvite when an invitee
     * adds itself, else InviteMember. Pushes a member update (and a team update when it is me).
     */
    public static boolean addMember(String teamId, String account, String by) {
        TeamData t = TEAMS.get(teamId);
        if (t == null || t.members.containsKey(account)) {
            return false;
        }
        NotificationType type = t.applies.remove(account) ? NotificationType.PassTeamApply
                : t.invites.remove(account) != null && account.equals(by) ? NotificationType.AcceptInvite
                : NotificationType.InviteMember;
        joined(t, t.join(account, TeamMemberType.Normal), by, type);
        return true;
    }

    /**
     * Takes the account out of the team: LeaveTeam when by is the account, else KickMember from
     * `by`. Pushes a member removal, and a team removal when it is me.
     */
    public static boolean removeMember(String teamId, String account, String by) {
        TeamData t = TEAMS.get(teamId);
        MemberData m = t == null ? null : t.members.get(account);
        if (m == null) {
            return false;
        }
        boolean mine = t.isMyTeam();
        if (mine) {
            notice(t, by, new MemberChangeAttachment(account.equals(by) ? NotificationType.LeaveTeam
                    : NotificationType.KickMember, Collections.singletonList(account)));
        }
        left(t, m, mine);
        return true;
    }

    /**
     * Changes a member; a null argument keeps the value. Making a member Owner makes the old owner
     * Normal. Pushes a member update and the matching notification (TransferOwner, AddTeamManager,
     * RemoveTeamManager, MuteTeamMember) from the owner.
     */
    public static boolean updateMember(String teamId, String account, TeamMemberType type, String nick, Boolean mute) {
        TeamData t = TEAMS.get(teamId);
        MemberData m = t == null ? null : t.members.get(account);
        if (m == null) {
            return false;
        }
        String owner = t.owner();
        List<TeamMember> changed = new ArrayList<>();
        changed.add(m);
        List<MsgAttachment> notes = new ArrayList<>();
        List<String> target = Collections.singletonList(account);
        if (type != null && type != m.type) {
            if (type == TeamMemberType.Owner) {
                MemberData old = t.members.get(owner);
                if (old != null) {
                    old.type = TeamMemberType.Normal;
                    changed.add(old);
                }
            }
            notes.add(new MemberChangeAttachment(type == TeamMemberType.Owner ? NotificationType.TransferOwner
                    : type == TeamMemberType.Manager ? NotificationType.AddTeamManager
                    : NotificationType.RemoveTeamManager, target));
            m.type = type;
        }
        if (nick != null) {
            m.nick = nick;
        }
        if (mute != null && mute != m.mute) {
            m.mute = mute;
            notes.add(new MuteMemberAttachment(target, mute));
        }
        if (t.isMyTeam()) {
            tell(MEMBER_UPDATE, changed);
            for (MsgAttachment a : notes) {
                notice(t, owner, a);
            }
        }
        return true;
    }

    /** An invitation for me from inviter arrives: a TeamInvite system message. */
    public static boolean invite(String teamId, String inviter, String postscript) {
        TeamData t = TEAMS.get(teamId);
        String me = NimServer.account();
        if (t == null || me == null || t.members.containsKey(me)) {
            return false;
        }
        t.invites.put(me, inviter);
        NimServer.systemMessage(SystemMessageType.TeamInvite, inviter, teamId, postscript, new TeamInviteNotify(t));
        return true;
    }

    /** The invitee declines an invitation I sent: a DeclineTeamInvite system message. */
    public static boolean declineInvite(String teamId, String invitee, String reason) {
        TeamData t = TEAMS.get(teamId);
        String me = NimServer.account();
        if (t == null || me == null || !me.equals(t.invites.get(invitee))) {
            return false;
        }
        t.invites.remove(invitee);
        NimServer.systemMessage(SystemMessageType.DeclineTeamInvite, invitee, teamId, reason, new TeamInviteNotify(t));
        return true;
    }

    /** Another account applies to join: an ApplyJoinTeam system message when I manage the team. */
    public static boolean apply(String teamId, String account, String postscript) {
        TeamData t = TEAMS.get(teamId);
        if (t == null || t.members.containsKey(account)) {
            return false;
        }
        t.applies.add(account);
        MemberData me = t.members.get(NimServer.account());
        if (me != null && me.type != TeamMemberType.Normal) {
            NimServer.systemMessage(SystemMessageType.ApplyJoinTeam, account, teamId, postscript, t);
        }
        return true;
    }

    /** A manager (by) rejects my application: a RejectTeamApply system message. */
    public static boolean rejectApply(String teamId, String by, String reason) {
        TeamData t = TEAMS.get(teamId);
        if (t == null || !t.applies.remove(NimServer.account())) {
            return false;
        }
        NimServer.systemMessage(SystemMessageType.RejectTeamApply, by, teamId, reason, t);
        return true;
    }

    static void joined(TeamData t, MemberData m, String by, NotificationType type) {
        if (m.account.equals(NimServer.account())) {
            teamUpdated(t);
        }
        if (t.isMyTeam()) {
            tell(MEMBER_UPDATE, Collections.<TeamMember>singletonList(m));
            notice(t, by, new MemberChangeAttachment(type, Collections.singletonList(m.account)));
        }
    }

    static void left(TeamData t, MemberData m, boolean tellMe) {
        t.members.remove(m.account);
        m.inTeam = false;
        if (tellMe) {
            tell(MEMBER_REMOVE, Collections.<TeamMember>singletonList(m));
        }
        if (m.account.equals(NimServer.account())) {
            tell(TEAM_REMOVE, t);
        }
    }

    static void teamUpdated(TeamData t) {
        tell(TEAM_UPDATE, Collections.<Team>singletonList(t));
    }

    /** A team notification message in the team's session. */
    static void notice(TeamData t, String from, MsgAttachment a) {
        NimServer.receive(from, SessionTypeEnum.Team, t.id, MsgTypeEnum.notification, null, a);
    }

    static <T> void observe(List<Observer<T>> list, Observer<T> o, boolean register) {
        list.remove(o);
        if (register) {
            list.add(o);
        }
    }

    static <T> void tell(List<Observer<T>> list, T event) {
        for (Observer<T> o : new ArrayList<>(list)) {
            o.onEvent(event);
        }
    }

    static final class TeamData implements Team {
        final String id;
        final String creator;
        final long createTime = System.currentTimeMillis();
        final Map<String, MemberData> members = new LinkedHashMap<>();
        /** invitee -> inviter */
        final Map<String, String> invites = new HashMap<>();
        final Set<String> applies = new LinkedHashSet<>();
        String name, icon, announcement, introduce, extension, serverExtension;
        VerifyTypeEnum verify;
        int beInviteMode, inviteMode, updateMode, extensionUpdateMode;
        TeamMessageNotifyTypeEnum notifyType = TeamMessageNotifyTypeEnum.All;

        TeamData(String id, String creator) {
            this.id = id;
            this.creator = creator;
        }

        MemberData join(String account, TeamMemberType type) {
            MemberData m = new MemberData(id, account, type);
            members.put(account, m);
            invites.remove(account);
            applies.remove(account);
            return m;
        }

        String owner() {
            for (MemberData m : members.values()) {
                if (m.type == TeamMemberType.Owner) {
                    return m.account;
                }
            }
            return creator;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public String getIcon() { return icon; }
        public String getAnnouncement() { return announcement; }
        public String getIntroduce() { return introduce; }
        public String getCreator() { return creator; }
        public int getMemberCount() { return members.size(); }
        public long getCreateTime() { return createTime; }
        public String getExtension() { return extension; }
        public VerifyTypeEnum getVerifyType() { return verify; }
        public int getTeamBeInviteMode() { return beInviteMode; }
        public int getTeamInviteMode() { return inviteMode; }
        public int getTeamUpdateMode() { return updateMode; }
        public int getTeamExtensionUpdateMode() { return extensionUpdateMode; }
        public TeamMessageNotifyTypeEnum getMessageNotifyType() { return notifyType; }
        public boolean isMyTeam() { return members.containsKey(NimServer.account()); }
    }

    static final class MemberData implements TeamMember {
        final String tid;
        final String account;
        final long joinTime = System.currentTimeMillis();
        TeamMemberType type;
        String nick;
        boolean mute, inTeam = true;

        MemberData(String tid, String account, TeamMemberType type) {
            this.tid = tid;
            this.account = account;
            this.type = type;
        }

        public String getTid() { return tid; }
        public String getAccount() { return account; }
        public TeamMemberType getType() { return type; }
        public String getTeamNick() { return nick; }
        public boolean isInTeam() { return inTeam; }
        public boolean isMute() { return mute; }
        public long getJoinTime() { return joinTime; }
    }
}
