/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECServer.Group;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMatch;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups and discussions of the logged-in account, kept by the server side. Every call answers its
 * listener once, with 200 or the reason it was refused; groups and members are handed out as copies.
 */
public class ECGroupManager {
    public enum Target { ALL, GROUP, DISCUSSION }

    public enum InvitationMode { NEED_CONFIRM, FORCE_PULL }

    public interface OnGroupListener {
        void onComplete(ECError error, ECGroup group);
    }

    public interface OnGroupsListener {
        void onComplete(ECError error, List<ECGroup> groups);
    }

    public interface OnMembersListener {
        void onComplete(ECError error, List<ECGroupMember> members);
    }

    public interface OnMemberListener {
        void onComplete(ECError error, ECGroupMember member);
    }

    /** Result of an operation on a group; member is the account(s) it was about. */
    public interface OnGroupOperationListener {
        void onComplete(ECError error, String groupId, String member);
    }

    ECGroupManager() {
    }

    /**
     * In this stub each call answers its listener synchronously, on the calling thread and before
     * the method returns, from the in-memory state in ECServer. The real SDK sends the request to
     * Yuntongxun's servers and answers the listener later.
     */
    public void queryOwnGroups(Target target, OnGroupsListener listener) {
        String me = ECDevice.account;
        if (me == null) {
            listener.onComplete(ECServer.notLoggedIn(), null);
            return;
        }
        List<ECGroup> list = new ArrayList<ECGroup>();
        for (Group g : ECServer.groups.values()) {
            if (g.members.containsKey(me) && (target == Target.ALL || g.info.isDiscuss() == (target == Target.DISCUSSION))) {
                list.add(ECServer.view(g));
            }
        }
        listener.onComplete(ECServer.ok(), list);
    }

    /** The logged-in account creates the group and owns it. */
    public void createGroup(ECGroup group, OnGroupListener listener) {
        String me = ECDevice.account;
        if (me == null || TextUtils.isEmpty(group.getName())) {
            listener.onComplete(me == null ? ECServer.notLoggedIn()
                    : ECServer.error(ECServer.ERR_PARAMS, "group name is empty"), null);
            return;
        }
        Group g = new Group(ECServer.copy(group));
        g.info.setGroupId(ECServer.nextId("g"));
        g.info.setOwner(me);
        if (TextUtils.isEmpty(g.info.getDateCreated())) {
            g.info.setDateCreated(String.valueOf(System.currentTimeMillis()));
        }
        ECServer.groups.put(g.info.getGroupId(), g);
        ECServer.addMember(g, me);
        listener.onComplete(ECServer.ok(), ECServer.view(g));
    }

    /** Groups (not discussions, not private) whose id equals, or whose name contains, the keywords. */
    public void searchPublicGroups(ECGroupMatch match, OnGroupsListener listener) {
        String key = match.getKeywords();
        if (ECDevice.account == null || TextUtils.isEmpty(key)) {
            listener.onComplete(ECDevice.account == null ? ECServer.notLoggedIn()
                    : ECServer.error(ECServer.ERR_PARAMS, "no keywords"), null);
            return;
        }
        List<ECGroup> list = new ArrayList<ECGroup>();
        for (Group g : ECServer.groups.values()) {
            ECGroup i = g.info;
            boolean hit = match.getSearchType() == ECGroupMatch.SearchType.GROUPID
                    ? key.equals(i.getGroupId()) : i.getName().contains(key);
            if (hit && !i.isDiscuss() && i.getPermission() != ECGroup.Permission.PRIVATE) {
                list.add(ECServer.view(g));
            }
        }
        listener.onComplete(ECServer.ok(), list);
    }

    /** A member leaves; the owner cannot (it dismisses the group instead). */
    public void quitGroup(String groupId, OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        String me = ECDevice.account;
        ECError error = ECServer.check(g, true, false);
        if (error == null && me.equals(g.info.getOwner())) {
            error = ECServer.error(ECServer.ERR_NO_PERMISSION, "the owner cannot quit, only dismiss");
        }
        if (error == null) {
            g.members.remove(me);
        }
        done(listener, error, groupId, me);
    }

    /** The owner dismisses the group. */
    public void deleteGroup(String groupId, OnGroupOperationListener listener) {
        ECError error = ECServer.check(ECServer.groups.get(groupId), false, true);
        if (error == null) {
            ECServer.groups.remove(groupId);
        }
        done(listener, error, groupId, ECDevice.account);
    }

    public void queryGroupMembers(String groupId, OnMembersListener listener) {
        Group g = ECServer.groups.get(groupId);
        ECError error = ECServer.check(g, true, false);
        List<ECGroupMember> list = null;
        if (error == null) {
            list = new ArrayList<ECGroupMember>();
            for (ECGroupMember m : g.members.values()) {
                list.add(ECServer.copy(m));
            }
        }
        listener.onComplete(error == null ? ECServer.ok() : error, list);
    }

    /** Joins at once, or (NEED_AUTH) leaves a request for the owner; private groups refuse. */
    public void joinGroup(String groupId, String declared, OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        String me = ECDevice.account;
        ECError error = ECServer.check(g, false, false);
        if (error == null && !g.members.containsKey(me)) {
            if (g.info.getPermission() == ECGroup.Permission.PRIVATE) {
                error = ECServer.error(ECServer.ERR_NO_PERMISSION, "private group");
            } else if (g.info.getPermission() == ECGroup.Permission.NEED_AUTH) {
                g.applicants.put(me, declared);
            } else {
                ECServer.addMember(g, me);
            }
        }
        done(listener, error, groupId, me);
    }

    /** A member invites accounts: FORCE_PULL adds them, NEED_CONFIRM waits for their answer. */
    public void inviteJoinGroup(String groupId, String declared, String[] members, InvitationMode mode,
            OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        ECError error = ECServer.check(g, true, false);
        if (error == null && (members == null || members.length == 0)) {
            error = ECServer.error(ECServer.ERR_PARAMS, "no accounts to invite");
        }
        if (error == null) {
            for (String m : members) {
                if (g.members.containsKey(m)) {
                    continue;
                }
                if (mode == InvitationMode.FORCE_PULL) {
                    ECServer.addMember(g, m);
                } else {
                    g.invitees.put(m, ECDevice.account);
                }
            }
        }
        done(listener, error, groupId, members == null ? null : TextUtils.join(",", members));
    }

    /** The owner removes a member. */
    public void deleteGroupMember(String groupId, String member, OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        ECError error = memberCheck(g, member);
        if (error == null && member.equals(g.info.getOwner())) {
            error = ECServer.error(ECServer.ERR_NO_PERMISSION, "the owner cannot be removed");
        }
        if (error == null) {
            g.members.remove(member);
        }
        done(listener, error, groupId, member);
    }

    /** Turns the group's message notices off (silence) or on for the logged-in account. */
    public void setGroupMessageOption(String groupId, boolean silence, OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        ECError error = ECServer.check(g, true, false);
        if (error == null) {
            if (silence) {
                g.silent.add(ECDevice.account);
            } else {
                g.silent.remove(ECDevice.account);
            }
        }
        done(listener, error, groupId, ECDevice.account);
    }

    public void getGroupDetail(String groupId, OnGroupListener listener) {
        Group g = ECServer.groups.get(groupId);
        ECError error = ECServer.check(g, false, false);
        listener.onComplete(error == null ? ECServer.ok() : error, error == null ? ECServer.view(g) : null);
    }

    /** The owner forbids (ban) or allows a member to send messages to the group. */
    public void forbidMemberSpeak(String groupId, String member, boolean ban, OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        ECError error = memberCheck(g, member);
        if (error == null) {
            g.members.get(member).setBan(ban);
        }
        done(listener, error, groupId, member);
    }

    /** The owner answers a join request; AGREE adds the proposer. */
    public void ackJoinGroupRequest(String groupId, String proposer, ECAckType ack, OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        ECError error = ECServer.check(g, false, true);
        if (error == null) {
            error = ack == null ? ECServer.error(ECServer.ERR_PARAMS, "no answer")
                    : !g.applicants.containsKey(proposer) ? ECServer.error(ECServer.ERR_NOT_FOUND, "no request from " + proposer) : null;
        }
        if (error == null) {
            g.applicants.remove(proposer);
            if (ack == ECAckType.AGREE) {
                ECServer.addMember(g, proposer);
            }
        }
        done(listener, error, groupId, proposer);
    }

    /** The logged-in account answers an invitation from inviter; AGREE joins the group. */
    public void ackInviteJoinGroupRequest(String groupId, String inviter, ECAckType ack, OnGroupOperationListener listener) {
        Group g = ECServer.groups.get(groupId);
        String me = ECDevice.account;
        ECError error = ECServer.check(g, false, false);
        if (error == null) {
            error = ack == null ? ECServer.error(ECServer.ERR_PARAMS, "no answer")
                    : inviter == null || !inviter.equals(g.invitees.get(me)) ? ECServer.error(ECServer.ERR_NOT_FOUND, "no invitation from " + inviter) : null;
        }
        if (error == null) {
            g.invitees.remove(me);
            if (ack == ECAckType.AGREE) {
                ECServer.addMember(g, me);
            }
        }
        done(listener, error, groupId, inviter);
    }

    /** The owner changes name, declaration, scope and permission of the group named by its id. */
    public void modifyGroup(ECGroup group, OnGroupListener listener) {
        Group g = ECServer.groups.get(group.getGroupId());
        ECError error = ECServer.check(g, false, true);
        if (error == null && TextUtils.isEmpty(group.getName())) {
            error = ECServer.error(ECServer.ERR_PARAMS, "group name is empty");
        }
        if (error == null) {
            g.info.setName(group.getName());
            g.info.setDeclare(group.getDeclare());
            g.info.setScope(group.getScope());
            g.info.setPermission(group.getPermission());
        }
        listener.onComplete(error == null ? ECServer.ok() : error, error == null ? ECServer.view(g) : null);
    }

    /** A member changes its own card; the owner may change anyone's. */
    public void modifyMemberCard(ECGroupMember member, OnMemberListener listener) {
        Group g = ECServer.groups.get(member.getBelong());
        String me = ECDevice.account;
        ECError error = ECServer.check(g, true, false);
        ECGroupMember m = error == null ? g.members.get(member.getVoipAccount()) : null;
        if (error == null && m == null) {
            error = ECServer.error(ECServer.ERR_NOT_FOUND, "no member " + member.getVoipAccount());
        } else if (error == null && !me.equals(m.getVoipAccount()) && !me.equals(g.info.getOwner())) {
            error = ECServer.error(ECServer.ERR_NO_PERMISSION, "not your card");
        }
        if (error == null) {
            m.setDisplayName(member.getDisplayName());
            m.setRemark(member.getRemark());
            m.setSex(member.getSex());
            m.setTel(member.getTel());
        }
        listener.onComplete(error == null ? ECServer.ok() : error, error == null ? ECServer.copy(m) : null);
    }

    /** Owner-only operation on an existing member. */
    private static ECError memberCheck(Group g, String member) {
        ECError error = ECServer.check(g, false, true);
        if (error == null && !g.members.containsKey(member)) {
            error = ECServer.error(ECServer.ERR_NOT_FOUND, "no member " + member);
        }
        return error;
    }

    private static void done(OnGroupOperationListener listener, ECError error, String groupId, String member) {
        listener.onComplete(error == null ? ECServer.ok() : error, groupId, member);
    }
}
