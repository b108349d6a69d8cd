/* Server side of the Yuntongxun ECSDK stand-in (in-memory cloud for tests; not an SDK member, see README). */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage.ECGroupMessageType;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg.ECVoiceMeetingMsgType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Server side, not an SDK member: what Yuntongxun's servers keep (messages and their files,
 * groups, meetings, calls) and the entries tests use to push what those servers would. This state
 * lives as long as the JVM, so a test calls reset() first. Pushes reach the device only while an
 * account is logged in; messages for an account that is not logged in wait for its next login.
 */
public final class ECServer {
    public static final int OK = 200;
    /** Failure codes of the stand-in: bad input, no login, unknown id, not allowed. */
    public static final int ERR_PARAMS = 171000, ERR_NOT_LOGGED_IN = 171001, ERR_NOT_FOUND = 171002,
            ERR_NO_PERMISSION = 171003;
    /** The account logged in on another device. */
    public static final int ERR_REMOTE_LOGIN = 175004;
    /** confirm of group notices: waits for an answer, nothing to answer, agreed, refused. */
    private static final int CONFIRM_NEEDED = 1, CONFIRM_NONE = 2, CONFIRM_AGREED = 3, CONFIRM_REFUSED = 4;

    static int seq, infoVersion;
    /** Meeting the device is in. */
    static String meeting;
    /** Server copies of message files by remote url. */
    static final Map<String, File> files = new HashMap<String, File>();
    static final Map<String, List<ECMessage>> messages = new HashMap<String, List<ECMessage>>();
    static final Map<String, List<ECMessage>> offline = new HashMap<String, List<ECMessage>>();
    static final Map<String, String> nickNames = new HashMap<String, String>();
    static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    static final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
    static final Map<String, ECVoIPCallManager.VoIPCall> calls = new HashMap<String, ECVoIPCallManager.VoIPCall>();
    private static final Gson GSON = new Gson();

    static class Group {
        final ECGroup info;
        final Map<String, ECGroupMember> members = new LinkedHashMap<String, ECGroupMember>();
        /** Join requests (account to declaration), invitations (invitee to inviter), accounts with notices off. */
        final Map<String, String> applicants = new LinkedHashMap<String, String>();
        final Map<String, String> invitees = new HashMap<String, String>();
        final Set<String> silent = new HashSet<String>();

        Group(ECGroup info) {
            this.info = info;
        }
    }

    static class Meeting {
        final String no, name, creator;
        final boolean autoClose, autoDelete;
        final Map<String, ECVoiceMeetingMember> members = new LinkedHashMap<String, ECVoiceMeetingMember>();
        /** Invited accounts, true for a phone. */
        final Map<String, Boolean> invited = new HashMap<String, Boolean>();

        Meeting(String no, String name, String creator, boolean autoClose, boolean autoDelete) {
            this.no = no;
            this.name = name;
            this.creator = creator;
            this.autoClose = autoClose;
            this.autoDelete = autoDelete;
        }
    }

    private ECServer() {
    }

    /** Empties the server and takes the device back to uninitialised (logged out, no listeners). */
    public static void reset() {
        ECDevice.reset();
        seq = infoVersion = 0;
        meeting = null;
        files.clear();
        messages.clear();
        offline.clear();
        nickNames.clear();
        groups.clear();
        meetings.clear();
        calls.clear();
    }

    /* ---------------------------------- messages ---------------------------------- */

    /** A text from another account to an account or a group; returns the message pushed. */
    public static ECMessage receiveText(String from, String to, String text, String userData, String... atMembers) {
        ECTextMessageBody body = new ECTextMessageBody(text);
        body.setAtMembers(atMembers);
        return incoming(ECMessage.Type.TXT, from, to, body, null, userData);
    }

    /** A file message; source is the file the server keeps and serves. */
    public static ECMessage receiveFile(String from, String to, File source, String userData) {
        return incoming(ECMessage.Type.FILE, from, to, new ECFileMessageBody(), source, userData);
    }

    /** An image message; the app downloads it (downloadMediaMessage) before showing it. */
    public static ECMessage receiveImage(String from, String to, File source, String userData) {
        return incoming(ECMessage.Type.IMAGE, from, to, new ECImageMessageBody(), source, userData);
    }

    /** A voice message (an amr file); the app downloads it before showing it. */
    public static ECMessage receiveVoice(String from, String to, File source, String userData) {
        ECVoiceMessageBody body = new ECVoiceMessageBody(source, (int) Math.ceil(Math.max(0, source.length() - 6) / 650.0));
        body.setLocalUrl(null);
        return incoming(ECMessage.Type.VOICE, from, to, body, source, userData);
    }

    /** Messages the server holds for a session (an account or a group), sent and received. */
    public static List<ECMessage> messages(String sessionId) {
        return new ArrayList<ECMessage>(session(sessionId));
    }

    /** The logged-in account logs in elsewhere: the device is disconnected with error 175004. */
    public static void remoteLogin() {
        if (ECDevice.account != null) {
            ECDevice.account = null;
            ECDevice.connectState(ECDevice.ECConnectState.CONNECT_FAILED, error(ERR_REMOTE_LOGIN, "logged in on another device"));
        }
    }

    private static ECMessage incoming(ECMessage.Type type, String from, String to, ECMessageBody body, File source, String userData) {
        if (type != ECMessage.Type.TXT && (source == null || !source.isFile())) {
            throw new IllegalArgumentException("no source file " + source);
        }
        Group g = groups.get(to);
        ECMessage msg = ECMessage.createECMessage(type);
        msg.msgId = nextId("msg");
        msg.form = from;
        msg.setId(seq);
        msg.setTo(to);
        msg.setSessionId(g != null ? to : from);
        msg.setMsgTime(System.currentTimeMillis());
        msg.setDirection(ECMessage.Direction.RECEIVE);
        msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        msg.setUserData(userData);
        msg.setBody(body);
        if (source != null) {
            store(msg, (ECFileMessageBody) body, source);
        }
        session(msg.getSessionId()).add(msg);
        for (String account : g != null ? new ArrayList<String>(g.members.keySet()) : Collections.singletonList(to)) {
            if (account.equals(from)) {
                continue;
            }
            if (account.equals(ECDevice.account) && ECDevice.chatListener != null) {
                msg.notify = silent(msg);
                ECDevice.chatListener.OnReceivedMessage(msg);
            } else {
                if (!offline.containsKey(account)) {
                    offline.put(account, new ArrayList<ECMessage>());
                }
                offline.get(account).add(msg);
            }
        }
        return msg;
    }

    /** Takes a message the device sends: checks it, keeps its file (progress reported) and stores it. */
    static ECError accept(ECMessage msg, ECChatManager.OnSendMessageListener listener) {
        String me = ECDevice.account;
        if (me == null) {
            return notLoggedIn();
        }
        if (TextUtils.isEmpty(msg.getTo())) {
            return error(ERR_PARAMS, "no receiver");
        }
        Group g = groups.get(msg.getTo());
        if (g != null && (!g.members.containsKey(me) || g.members.get(me).isBan())) {
            return error(ERR_NO_PERMISSION, "may not speak in group " + msg.getTo());
        }
        if (msg.getBody() instanceof ECFileMessageBody) {
            ECFileMessageBody body = (ECFileMessageBody) msg.getBody();
            File file = body.getLocalUrl() == null ? null : new File(body.getLocalUrl());
            if (file == null || !file.isFile()) {
                return error(ERR_NOT_FOUND, "no file " + body.getLocalUrl());
            }
            store(msg, body, file);
            if (listener != null) {
                listener.onProgress(msg.getMsgId(), (int) file.length(), (int) file.length());
            }
        }
        session(msg.getSessionId()).add(msg);
        return ok();
    }

    /** The server keeps the file as the message's copy under a remote url (an image also as its thumbnail). */
    private static void store(ECMessage msg, ECFileMessageBody body, File file) {
        String name = file.getName();
        String url = "ecserver://" + msg.getMsgId() + "/" + name;
        files.put(url, file);
        body.setRemoteUrl(url);
        body.setLength(file.length());
        if (TextUtils.isEmpty(body.getFileName())) {
            body.setFileName(name);
        }
        if (TextUtils.isEmpty(body.getFileExt())) {
            body.setFileExt(name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1));
        }
        if (body instanceof ECImageMessageBody) {
            String thumbnail = "ecserver://" + msg.getMsgId() + "/thumbnail/" + name;
            files.put(thumbnail, file);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            ((ECImageMessageBody) body).setThumbnailFileUrl(thumbnail);
            ((ECImageMessageBody) body).setSize(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
        }
    }

    /** After a login: the messages that waited for the account, as many as the listener takes. */
    static void deliverOffline() {
        OnChatReceiveListener l = ECDevice.chatListener;
        List<ECMessage> waiting = l == null ? null : offline.remove(ECDevice.account);
        if (waiting == null || !ECDevice.receiveAllOffline) {
            return;
        }
        l.onOfflineMessageCount(waiting.size());
        int n = l.onGetOfflineMessage();
        if (n != 0) {
            List<ECMessage> taken = n < 0 || n >= waiting.size() ? waiting : waiting.subList(waiting.size() - n, waiting.size());
            for (ECMessage msg : taken) {
                msg.notify = silent(msg);
            }
            l.onReceiveOfflineMessage(new ArrayList<ECMessage>(taken));
        }
        l.onReceiveOfflineMessageCompletion();
    }

    private static boolean silent(ECMessage msg) {
        Group g = groups.get(msg.getTo());
        return g != null && g.silent.contains(ECDevice.account);
    }

    private static List<ECMessage> session(String sessionId) {
        if (!messages.containsKey(sessionId)) {
            messages.put(sessionId, new ArrayList<ECMessage>());
        }
        return messages.get(sessionId);
    }

    /* ----------------------------------- groups ----------------------------------- */

    /** A group (or discussion) that another account owns, with the given members; returns its id. */
    public static String createGroup(String owner, String name, ECGroup.Permission permission, boolean discuss, String... members) {
        ECGroup info = new ECGroup();
        info.setGroupId(nextId("g"));
        info.setName(name);
        info.setOwner(owner);
        info.setPermission(permission);
        info.setIsDiscuss(discuss);
        info.setDateCreated(String.valueOf(System.currentTimeMillis()));
        Group g = new Group(info);
        groups.put(info.getGroupId(), g);
        addMember(g, owner);
        for (String m : members) {
            addMember(g, m);
        }
        return info.getGroupId();
    }

    /** member asks to join: NEED_AUTH and PRIVATE groups keep the request and tell the owner (PROPOSE); others take the member in (JOIN to the members). */
    public static void applyJoinGroup(String groupId, String member, String nickName, String declared) {
        Group g = group(groupId);
        String owner = g.info.getOwner();
        if (g.info.getPermission() == ECGroup.Permission.NEED_AUTH || g.info.getPermission() == ECGroup.Permission.PRIVATE) {
            g.applicants.put(member, declared);
            notice(ECGroupMessageType.PROPOSE, g, isMe(owner), member, member, nickName, owner, declared, CONFIRM_NEEDED);
        } else {
            addMember(g, member);
            notice(ECGroupMessageType.JOIN, g, isMember(g) && !isMe(member), member, member, nickName, owner, declared, CONFIRM_NONE);
        }
    }

    /** inviter invites invitee, who hears INVITE: with needConfirm it waits for the answer (confirm 1), otherwise it is in at once (confirm 2). */
    public static void inviteToGroup(String groupId, String inviter, String invitee, String declared, boolean needConfirm) {
        Group g = group(groupId);
        if (needConfirm) {
            g.invitees.put(invitee, inviter);
        } else {
            addMember(g, invitee);
        }
        notice(ECGroupMessageType.INVITE, g, isMe(invitee), inviter, invitee, null, inviter, declared,
                needConfirm ? CONFIRM_NEEDED : CONFIRM_NONE);
    }

    /** The owner answers proposer's join request; the proposer hears REPLY_JOIN (confirm 3 agreed, 4 refused). */
    public static void answerJoinRequest(String groupId, String proposer, boolean agree) {
        Group g = group(groupId);
        if (!g.applicants.containsKey(proposer)) {
            throw new IllegalArgumentException("no join request from " + proposer);
        }
        g.applicants.remove(proposer);
        if (agree) {
            addMember(g, proposer);
        }
        String owner = g.info.getOwner();
        notice(ECGroupMessageType.REPLY_JOIN, g, isMe(proposer), owner, proposer, null, owner, null,
                agree ? CONFIRM_AGREED : CONFIRM_REFUSED);
    }

    /** invitee answers its invitation; the inviter hears REPLY_INVITE (confirm 3 agreed, 4 refused). */
    public static void answerInvitation(String groupId, String invitee, boolean agree) {
        Group g = group(groupId);
        String inviter = g.invitees.remove(invitee);
        if (inviter == null) {
            throw new IllegalArgumentException("no invitation for " + invitee);
        }
        if (agree) {
            addMember(g, invitee);
        }
        notice(ECGroupMessageType.REPLY_INVITE, g, isMe(inviter), invitee, invitee, null, inviter, null,
                agree ? CONFIRM_AGREED : CONFIRM_REFUSED);
    }

    /** member leaves; the remaining members hear QUIT. */
    public static void quitGroup(String groupId, String member) {
        Group g = group(groupId);
        g.members.remove(member);
        notice(ECGroupMessageType.QUIT, g, isMember(g), member, member, null, g.info.getOwner(), null, 0);
    }

    /** The owner removes member; the members (the removed one too) hear REMOVE_MEMBER. */
    public static void removeGroupMember(String groupId, String member) {
        Group g = group(groupId);
        boolean toMe = isMember(g);
        g.members.remove(member);
        notice(ECGroupMessageType.REMOVE_MEMBER, g, toMe, g.info.getOwner(), member, null, g.info.getOwner(), null, 0);
    }

    /** The owner dismisses the group; its members hear DISMISS. */
    public static void dismissGroup(String groupId) {
        Group g = group(groupId);
        groups.remove(groupId);
        String owner = g.info.getOwner();
        notice(ECGroupMessageType.DISMISS, g, isMember(g), owner, owner, null, owner, null, 0);
    }

    /** The owner renames the group and/or changes its declaration (null: unchanged); members hear MODIFY_GROUP with the new values as JSON. */
    public static void modifyGroup(String groupId, String name, String declare) {
        Group g = group(groupId);
        Map<String, String> doc = new LinkedHashMap<String, String>();
        if (name != null) {
            g.info.setName(name);
            doc.put("groupName", name);
        }
        if (declare != null) {
            g.info.setDeclare(declare);
            doc.put("declare", declare);
        }
        String owner = g.info.getOwner();
        notice(ECGroupMessageType.MODIFY_GROUP, g, isMember(g), owner, owner, null, owner, new JSONObject(doc).toString(), 0);
    }

    /** A member becomes the owner; members hear CHANGE_ADMIN. */
    public static void changeGroupOwner(String groupId, String newOwner) {
        Group g = group(groupId);
        if (!g.members.containsKey(newOwner)) {
            throw new IllegalArgumentException(newOwner + " is no member of " + groupId);
        }
        String old = g.info.getOwner();
        g.info.setOwner(newOwner);
        notice(ECGroupMessageType.CHANGE_ADMIN, g, isMember(g), old, newOwner, null, newOwner, null, 0);
    }

    /** A member gets a role (its text); members hear CHANGE_MEMBER_ROLE. */
    public static void changeMemberRole(String groupId, String member, String role) {
        Group g = group(groupId);
        notice(ECGroupMessageType.CHANGE_MEMBER_ROLE, g, isMember(g), g.info.getOwner(), member, null, g.info.getOwner(), role, 0);
    }

    private static void notice(ECGroupMessageType type, Group g, boolean toMe, String sender, String member, String nickName,
            String admin, String declared, int confirm) {
        ECGroupNoticeMessage notice = ECGroupNoticeMessage.create(type, nextId("notice"), g.info.getGroupId(), g.info.getName(),
                g.info.isDiscuss(), sender, member, nickName != null ? nickName : nickNames.get(member), admin, declared, confirm);
        if (toMe && ECDevice.chatListener != null) {
            ECDevice.chatListener.OnReceiveGroupNoticeMessage(notice);
        }
    }

    private static Group group(String groupId) {
        Group g = groups.get(groupId);
        if (g == null) {
            throw new IllegalArgumentException("no group " + groupId);
        }
        return g;
    }

    private static boolean isMe(String account) {
        return account != null && account.equals(ECDevice.account);
    }

    private static boolean isMember(Group g) {
        return ECDevice.account != null && g.members.containsKey(ECDevice.account);
    }

    static void addMember(Group g, String account) {
        if (!g.members.containsKey(account)) {
            ECGroupMember m = new ECGroupMember();
            m.setBelong(g.info.getGroupId());
            m.setVoipAccount(account);
            m.setDisplayName(nickNames.get(account));
            g.members.put(account, m);
        }
    }

    /** The group as the logged-in account sees it. */
    static ECGroup view(Group g) {
        ECGroup v = copy(g.info);
        v.setState(g.members.size(), !g.silent.contains(ECDevice.account));
        return v;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T o) {
        return (T) GSON.fromJson(GSON.toJson(o), o.getClass());
    }

    /** Why the logged-in account may not act on the group, or null. */
    static ECError check(Group g, boolean member, boolean owner) {
        String me = ECDevice.account;
        if (me == null) {
            return notLoggedIn();
        } else if (g == null) {
            return error(ERR_NOT_FOUND, "no such group");
        } else if (owner && !me.equals(g.info.getOwner())) {
            return error(ERR_NO_PERMISSION, "not the group owner");
        } else if (member && !g.members.containsKey(me)) {
            return error(ERR_NO_PERMISSION, "not a group member");
        }
        return null;
    }

    /* ---------------------------------- meetings ---------------------------------- */

    /**
     * Something happened in a meeting (JOIN, EXIT, REMOVE_MEMBER and REJECT of the accounts whos,
     * DELETE, CUT); the server applies it and tells the device if it is in the meeting or created it.
     */
    public static void meetingMessage(ECVoiceMeetingMsgType type, String meetingNo, boolean mobile, String... whos) {
        Meeting m = meeting(meetingNo);
        boolean toMe = concerned(m);
        for (String who : whos) {
            if (type == ECVoiceMeetingMsgType.JOIN) {
                m.invited.remove(who);
                joinMeeting(m, who, mobile, ECVoiceMeetingMember.MemberType.MEMBER);
            } else if (type == ECVoiceMeetingMsgType.EXIT || type == ECVoiceMeetingMsgType.REMOVE_MEMBER) {
                m.members.remove(who);
                if (isMe(who)) {
                    meeting = null;
                }
            } else if (type == ECVoiceMeetingMsgType.REJECT) {
                m.invited.remove(who);
            } else if (type == ECVoiceMeetingMsgType.SPEAK_OPT || type == ECVoiceMeetingMsgType.TRANSFORM_STATE) {
                throw new IllegalArgumentException("use meetingSpeakOpt / meetingMemberState");
            }
        }
        if (type == ECVoiceMeetingMsgType.DELETE) {
            endMeeting(m.no);
        }
        meetingMsg(toMe, ECVoiceMeetingMsg.create(type, m.no, mobile, whos.length > 0 ? whos[0] : m.creator,
                ECDevice.account, whos, null, null, null, 0));
    }

    /** The creator lets a member speak and listen, or not (SPEAK_OPT). */
    public static void meetingSpeakOpt(String meetingNo, String who, boolean canSpeak, boolean canListen) {
        Meeting m = meeting(meetingNo);
        ECVoiceMeetingMember old = m.members.get(who);
        ECMeetingMsg.ForbidOptions forbid = new ECMeetingMsg.ForbidOptions(canSpeak, canListen);
        boolean mobile = old != null && old.isMobile();
        if (old != null) {
            m.members.put(who, new ECVoiceMeetingMember(m.no, who, mobile, old.getType(), forbid));
        }
        meetingMsg(concerned(m), ECVoiceMeetingMsg.create(ECVoiceMeetingMsgType.SPEAK_OPT, m.no, mobile, m.creator,
                ECDevice.account, new String[] {who}, forbid, null, null, 0));
    }

    /** A member's state in the meeting changed (TRANSFORM_STATE): role, user data, member type. */
    public static void meetingMemberState(String meetingNo, String who, String confRole, String userData, int memType) {
        Meeting m = meeting(meetingNo);
        ECVoiceMeetingMember member = m.members.get(who);
        meetingMsg(concerned(m), ECVoiceMeetingMsg.create(ECVoiceMeetingMsgType.TRANSFORM_STATE, m.no,
                member != null && member.isMobile(), who, ECDevice.account, new String[] {who}, null, confRole, userData, memType));
    }

    private static void meetingMsg(boolean toMe, ECVoiceMeetingMsg msg) {
        if (toMe && ECDevice.meetingManager.listener != null) {
            ECDevice.meetingManager.listener.onReceiveVoiceMeetingMsg(msg);
        }
    }

    private static Meeting meeting(String meetingNo) {
        Meeting m = meetings.get(meetingNo);
        if (m == null) {
            throw new IllegalArgumentException("no meeting " + meetingNo);
        }
        return m;
    }

    private static boolean concerned(Meeting m) {
        return ECDevice.account != null && (m.members.containsKey(ECDevice.account) || ECDevice.account.equals(m.creator));
    }

    static void joinMeeting(Meeting m, String account, boolean mobile, ECVoiceMeetingMember.MemberType type) {
        m.members.put(account, new ECVoiceMeetingMember(m.no, account, mobile, type, new ECMeetingMsg.ForbidOptions(true, true)));
        if (isMe(account)) {
            meeting = m.no;
        }
    }

    static void endMeeting(String meetingNo) {
        meetings.remove(meetingNo);
        if (meetingNo.equals(meeting)) {
            meeting = null;
        }
    }

    /** Why the logged-in account may not act on the meeting, or null. */
    static ECError check(Meeting m, boolean creator) {
        if (ECDevice.account == null) {
            return notLoggedIn();
        } else if (m == null) {
            return error(ERR_NOT_FOUND, "no such meeting");
        } else if (creator && !ECDevice.account.equals(m.creator)) {
            return error(ERR_NO_PERMISSION, "not the meeting creator");
        }
        return null;
    }

    /* ------------------------------------ calls ------------------------------------ */

    /**
     * caller calls the logged-in account: the PendingIntent set with ECDevice.setPendingIntent is
     * sent with the call's extras (tel, nickname, meeting number and user data go into the
     * "com.ccp.phone.remote" strings when given). Returns the call id, or null when no account is
     * logged in or no PendingIntent is set.
     */
    public static String incomingCall(String caller, ECVoIPCallManager.CallType type, String nickName, String tel,
            String meetingNo, String userData) {
        if (ECDevice.account == null || ECDevice.pendingIntent == null) {
            return null;
        }
        ECVoIPCallManager.VoIPCall call = new ECVoIPCallManager.VoIPCall();
        call.callId = nextId("call");
        call.caller = caller;
        call.called = ECDevice.account;
        call.callType = type;
        call.callState = ECVoIPCallManager.ECCallState.ECCALL_ALERTING;
        call.meetingNo = meetingNo;
        List<String> remote = new ArrayList<String>();
        if (tel != null) {
            remote.add("tel=" + tel);
        }
        if (nickName != null) {
            remote.add("nickname=" + nickName);
        }
        if (meetingNo != null) {
            remote.add("confid=" + meetingNo);
            remote.add("conftype=" + ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE.ordinal());
        }
        if (userData != null) {
            remote.add("sud=" + userData);
        }
        Intent extras = new Intent()
                .putExtra("com.ccp.phone.callId", call.callId)
                .putExtra("com.ccp.phone.caller", caller)
                .putExtra("com.ccp.phone.call_type", type)
                .putExtra("com.ccp.phone.remote", remote.toArray(new String[0]));
        try {
            ECDevice.pendingIntent.send(ECDevice.context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            return null;
        }
        calls.put(call.callId, call);
        return call.callId;
    }

    /** The other side hangs up: the call ends (ECCALL_RELEASED, reason 0). */
    public static void hangUp(String callId) {
        ECVoIPCallManager.VoIPCall call = calls.remove(callId);
        if (call != null) {
            call.callState = ECVoIPCallManager.ECCallState.ECCALL_RELEASED;
            ECDevice.callManager.event(call);
        }
    }

    /* ----------------------------------- helpers ----------------------------------- */

    static String nextId(String prefix) {
        return prefix + (++seq);
    }

    static ECError ok() {
        return new ECError(OK, "ok");
    }

    static ECError error(int code, String msg) {
        return new ECError(code, msg);
    }

    static ECError notLoggedIn() {
        return error(ERR_NOT_LOGGED_IN, "not logged in");
    }
}
