/*
 * Turns a group notice from the IM SDK into an IMGroupNoticeBean and pushes it to the JavaScript
 * side as JSON under the event name "receiveNoticeMessage". dealGroupNotice picks a handler by the
 * notice's message type. Each handler casts the notice to the matching SDK subclass and copies
 * that subtype's fields onto the one bean they share. The bean is then serialized with Gson,
 * parsed back into a JSONObject and passed to IMKitUtils.callBackJS. Several handlers replace an
 * empty nickname with the member account by writing it onto the SDK message object itself, so the
 * bean and the notice both carry the fallback.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.group.ECChangeAdminMsg;
import com.yuntongxun.ecsdk.im.group.ECChangeMemberRoleMsg;
import com.yuntongxun.ecsdk.im.group.ECDismissGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECModifyGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECProposerMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyJoinGroupMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members and holds no state between calls. The int constants are values for the
 * bean's confirm field. SYSTEM_MESSAGE_NEED_REPLAY is the one read in this class, as the initial
 * state in dealGroupNotice.
 */
public class IMGroupNoticeHelper {
    //邀请入群，需要回复
    public static final int SYSTEM_MESSAGE_NEED_REPLAY = 1;
    //申请入群，主动加入的，都不需要回复的
    public static final int SYSTEM_MESSAGE_NONEED_REPLAY = 2;
    //同意申请
    public static final int SYSTEM_MESSAGE_THROUGH = 3;
    //拒绝申请
    public static final int SYSTEM_MESSAGE_REFUSE = 4;

    /**
     * Entry point for each incoming group notice. Each type must arrive as the SDK subclass its
     * handler casts to, or the cast throws ClassCastException and nothing reaches JS. A type not
     * matched by the chain still sends a bean that holds only the type ordinal from the
     * constructor.
     */
    public static void dealGroupNotice(ECGroupNoticeMessage notice){
        // The type is sent as the enum ordinal, so the JS side must read the number against the
        // SDK's declaration order of ECGroupMessageType. Handlers set msgType again to this same
        // ordinal.
        IMGroupNoticeBean groupNoticeBean = new IMGroupNoticeBean(notice.getType().ordinal());
        // Java passes this int by value, and nothing reassigns it here, so handlers always receive
        // SYSTEM_MESSAGE_NEED_REPLAY (1). Only dealModifyGroupNotice stores it, so a modify notice
        // reaches JS with confirm 1.
        int state = SYSTEM_MESSAGE_NEED_REPLAY;
        boolean needSync = false;
        ECGroupNoticeMessage.ECGroupMessageType msgType = notice.getType();
        // The chain stops at the first match, and each type is tested once, so each notice is
        // mapped by exactly one handler.
        if (ECGroupNoticeMessage.ECGroupMessageType.JOIN == msgType) {
            dealJoinNotice(notice,groupNoticeBean);
        } else if (ECGroupNoticeMessage.ECGroupMessageType.PROPOSE == msgType) {
            dealProposeNotice(notice,groupNoticeBean,state);
        } else if (ECGroupNoticeMessage.ECGroupMessageType.INVITE == msgType) {
            dealInviteNotice(notice,groupNoticeBean,state);
        } else if (ECGroupNoticeMessage.ECGroupMessageType.REPLY_JOIN == msgType) {
            dealReplyJoinNotice(notice,groupNoticeBean,needSync);
        } else if (ECGroupNoticeMessage.ECGroupMessageType.REMOVE_MEMBER == msgType) {
            dealRemoveMemberNotice(notice,groupNoticeBean);
        } else if (ECGroupNoticeMessage.ECGroupMessageType.DISMISS == msgType) {
            dealDismissNotice(notice,groupNoticeBean);
        } else if (ECGroupNoticeMessage.ECGroupMessageType.QUIT == msgType) {
            dealQuitNotice(notice,groupNoticeBean);
        } else if (ECGroupNoticeMessage.ECGroupMessageType.REPLY_INVITE == msgType) {
            dealReplyInviteNotice(notice,groupNoticeBean);
        } else if(ECGroupNoticeMessage.ECGroupMessageType.CHANGE_ADMIN == msgType){
            dealChangeAdminNotice(notice,groupNoticeBean);
        }else if(ECGroupNoticeMessage.ECGroupMessageType.CHANGE_MEMBER_ROLE == msgType){
            dealChangeMemberRole(notice,groupNoticeBean);
        }else if(ECGroupNoticeMessage.ECGroupMessageType.MODIFY_GROUP == msgType){
            dealModifyGroupNotice(notice,groupNoticeBean,state);
        }
        Gson gson = new Gson();
        // By default Gson leaves out fields that are null, so a key a handler never set is absent
        // from the JSON rather than present as null.
        String beanObj = gson.toJson(groupNoticeBean);
        try {
            // callBackJS takes a JSONObject, so the Gson string is parsed again. If parsing
            // throws, the stack trace is printed and this notice never reaches JS.
            JSONObject jsonObject = new JSONObject(beanObj);
            IMKitUtils.callBackJS(jsonObject,"receiveNoticeMessage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Modify notices carry the changed group content in the declared field and the fixed confirm
     * value passed in as state.
     */
    private static void dealModifyGroupNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean,int state) {
        ECModifyGroupMsg modifyGroupMsg = (ECModifyGroupMsg) notice;
        groupNoticeBean.setMember(modifyGroupMsg.getMember());
        groupNoticeBean.setDeclared(modifyGroupMsg.getModifyDoc());
        groupNoticeBean.setSender(modifyGroupMsg.getSender());
        groupNoticeBean.setConfirm(state);
        groupNoticeBean.setDateCreate(modifyGroupMsg.getDateCreated());
        groupNoticeBean.setGroupId(modifyGroupMsg.getGroupId());
        groupNoticeBean.setGroupName(modifyGroupMsg.getGroupName());
        groupNoticeBean.setDiscuss(modifyGroupMsg.isDiscuss());
        groupNoticeBean.setMsgType(modifyGroupMsg.getType().ordinal());
        groupNoticeBean.setGroupId(modifyGroupMsg.getGroupId());
        groupNoticeBean.setGroupName(modifyGroupMsg.getGroupName());
        groupNoticeBean.setDateCreate(modifyGroupMsg.getDateCreated());
        groupNoticeBean.setMsgId(modifyGroupMsg.getMsgId());
    }
    /**
     * The role change text goes into declared. The bean gets no member or nickname for this type,
     * so those keys are missing from its JSON.
     */
    private static void dealChangeMemberRole(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean) {
        ECChangeMemberRoleMsg changeMemberRoleMsg = (ECChangeMemberRoleMsg)notice;
        String memberRole = changeMemberRoleMsg.getRoleMsg();
        groupNoticeBean.setDeclared(memberRole);
        groupNoticeBean.setDiscuss(notice.isDiscuss());
        groupNoticeBean.setMsgType(notice.getType().ordinal());
        groupNoticeBean.setGroupId(notice.getGroupId());
        groupNoticeBean.setGroupName(notice.getGroupName());
        groupNoticeBean.setDateCreate(notice.getDateCreated());
        groupNoticeBean.setSender(notice.getSender());
        groupNoticeBean.setMsgId(notice.getMsgId());

    }
    /**
     * Admin-change notice. The member account stands in for an empty nickname, and that fallback
     * is also written onto the SDK message.
     */
    private static void dealChangeAdminNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean) {
        ECChangeAdminMsg changeAdminMsg = (ECChangeAdminMsg) notice;
        // 昵称为空时用成员账号代替
        if (TextUtils.isEmpty(changeAdminMsg.getNickName())) {
            // The fallback is set on the notice before it is copied, so the bean's nickname below
            // reads the updated value. For example, a member "u1" with an empty nickname gives
            // nickName "u1".
            changeAdminMsg.setNickName(changeAdminMsg.getMember());
        }
        groupNoticeBean.setMember(changeAdminMsg.getMember());
        groupNoticeBean.setNickName(changeAdminMsg.getNickName());
        groupNoticeBean.setDiscuss(changeAdminMsg.isDiscuss());
        groupNoticeBean.setMsgType(changeAdminMsg.getType().ordinal());
        groupNoticeBean.setGroupId(changeAdminMsg.getGroupId());
        groupNoticeBean.setGroupName(changeAdminMsg.getGroupName());
        groupNoticeBean.setDateCreate(changeAdminMsg.getDateCreated());
        groupNoticeBean.setSender(changeAdminMsg.getSender());
        groupNoticeBean.setMsgId(changeAdminMsg.getMsgId());
    }
    /**
     * Reply-to-invite notice. Apart from the shared fields, confirm and admin come straight from
     * the message. The same nickname fallback to the member account applies.
     */
    private static void dealReplyInviteNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean) {
        ECReplyInviteGroupMsg replyInviteGroupMsg = (ECReplyInviteGroupMsg)notice;
        if (TextUtils.isEmpty(replyInviteGroupMsg.getNickName())) {
            replyInviteGroupMsg.setNickName(replyInviteGroupMsg.getMember());
        }
        groupNoticeBean.setMember(replyInviteGroupMsg.getMember());
        groupNoticeBean.setNickName(replyInviteGroupMsg.getNickName());
        groupNoticeBean.setConfirm(replyInviteGroupMsg.getConfirm());
        groupNoticeBean.setDiscuss(replyInviteGroupMsg.isDiscuss());
        groupNoticeBean.setMsgType(replyInviteGroupMsg.getType().ordinal());
        groupNoticeBean.setGroupId(replyInviteGroupMsg.getGroupId());
        groupNoticeBean.setGroupName(replyInviteGroupMsg.getGroupName());
        groupNoticeBean.setDateCreate(replyInviteGroupMsg.getDateCreated());
        groupNoticeBean.setSender(replyInviteGroupMsg.getSender());
        groupNoticeBean.setMsgId(replyInviteGroupMsg.getMsgId());
        groupNoticeBean.setAdmin(replyInviteGroupMsg.getAdmin());

    }

    /**
     * Quit notice, using the same nickname fallback and shared fields. No confirm or admin is set
     * for this type.
     */
    private static void dealQuitNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean) {
        ECQuitGroupMsg quitGroupMsg = (ECQuitGroupMsg) notice;
        if (TextUtils.isEmpty(quitGroupMsg.getNickName())) {
            quitGroupMsg.setNickName(quitGroupMsg.getMember());
        }
        groupNoticeBean.setMember(quitGroupMsg.getMember());
        groupNoticeBean.setNickName(quitGroupMsg.getNickName());
        groupNoticeBean.setDiscuss(quitGroupMsg.isDiscuss());
        groupNoticeBean.setMsgType(quitGroupMsg.getType().ordinal());
        groupNoticeBean.setGroupId(quitGroupMsg.getGroupId());
        groupNoticeBean.setGroupName(quitGroupMsg.getGroupName());
        groupNoticeBean.setDateCreate(quitGroupMsg.getDateCreated());
        groupNoticeBean.setSender(quitGroupMsg.getSender());
        groupNoticeBean.setMsgId(quitGroupMsg.getMsgId());
    }

    /**
     * Dismiss notice. The bean gets admin and the shared group fields but no member or nickname.
     */
    private static void dealDismissNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean) {
        ECDismissGroupMsg dismissGroupMsg = (ECDismissGroupMsg) notice;
        dismissGroupMsg.setAdmin(dismissGroupMsg.getAdmin());
        dismissGroupMsg.setNickname(dismissGroupMsg.getNickname());


        groupNoticeBean.setDiscuss(dismissGroupMsg.isDiscuss());
        groupNoticeBean.setMsgType(dismissGroupMsg.getType().ordinal());
        groupNoticeBean.setGroupId(dismissGroupMsg.getGroupId());
        groupNoticeBean.setGroupName(dismissGroupMsg.getGroupName());
        groupNoticeBean.setDateCreate(dismissGroupMsg.getDateCreated());
        groupNoticeBean.setSender(dismissGroupMsg.getSender());
        groupNoticeBean.setMsgId(dismissGroupMsg.getMsgId());
        groupNoticeBean.setAdmin(dismissGroupMsg.getAdmin());
    }

    /**
     * Remove-member notice. Besides the nickname fallback, an empty group name is replaced by the
     * group id.
     */
    private static void dealRemoveMemberNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean) {
        ECRemoveMemberMsg removeMemberMsg = (ECRemoveMemberMsg) notice;
        if (TextUtils.isEmpty(removeMemberMsg.getNickName())) {
            removeMemberMsg.setNickName(removeMemberMsg.getMember());
        }
        // This writes through the base type onto the same object as removeMemberMsg, so the
        // groupName copied below picks it up. For example, an empty name with group id "g1" sends
        // groupName "g1".
        if (TextUtils.isEmpty(notice.getGroupName())) {
            notice.setGroupName(notice.getGroupId());
        }
        groupNoticeBean.setMember(removeMemberMsg.getMember());
        groupNoticeBean.setNickName(removeMemberMsg.getNickName());
        groupNoticeBean.setDiscuss(removeMemberMsg.isDiscuss());
        groupNoticeBean.setMsgType(removeMemberMsg.getType().ordinal());
        groupNoticeBean.setGroupId(removeMemberMsg.getGroupId());
        groupNoticeBean.setGroupName(removeMemberMsg.getGroupName());
        groupNoticeBean.setDateCreate(removeMemberMsg.getDateCreated());
        groupNoticeBean.setSender(removeMemberMsg.getSender());
        groupNoticeBean.setMsgId(removeMemberMsg.getMsgId());
    }

    /**
     * Reply-to-join notice. The nickname fallback is applied before copying, so nickName is never
     * empty when the member account is not empty.
     */
    private static void dealReplyJoinNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean,boolean needSync) {
        ECReplyJoinGroupMsg replyJoinGroupMsg = (ECReplyJoinGroupMsg) notice;
        if (TextUtils.isEmpty(replyJoinGroupMsg.getNickName())) {
            replyJoinGroupMsg.setNickName(replyJoinGroupMsg.getMember());
        }

        groupNoticeBean.setMember(replyJoinGroupMsg.getMember());
        groupNoticeBean.setNickName(replyJoinGroupMsg.getNickName());
        groupNoticeBean.setConfirm(replyJoinGroupMsg.getConfirm());
        groupNoticeBean.setAdmin(replyJoinGroupMsg.getAdmin());
        groupNoticeBean.setDiscuss(replyJoinGroupMsg.isDiscuss());
        groupNoticeBean.setMsgType(replyJoinGroupMsg.getType().ordinal());
        groupNoticeBean.setGroupId(replyJoinGroupMsg.getGroupId());
        groupNoticeBean.setGroupName(replyJoinGroupMsg.getGroupName());
        groupNoticeBean.setDateCreate(replyJoinGroupMsg.getDateCreated());
        groupNoticeBean.setSender(replyJoinGroupMsg.getSender());
        groupNoticeBean.setMsgId(replyJoinGroupMsg.getMsgId());
    }
    /**
     * Invite notice. This is the one handler that copies admin, member, nickname, confirm and
     * declared together. The nickname is copied as given, with no fallback.
     */
    private static void dealInviteNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean,int state) {
        ECInviterMsg inviterMsg = (ECInviterMsg) notice;
        if (inviterMsg.getConfirm() == 2) {
        }
        ECGroup group = new ECGroup();
        group.setGroupId(notice.getGroupId());
        group.setName(notice.getGroupName());

        // Admin and confirm come from the invite message itself, not from the state argument.
        groupNoticeBean.setAdmin(inviterMsg.getAdmin());
        groupNoticeBean.setMember(inviterMsg.getMember());
        groupNoticeBean.setNickName(inviterMsg.getNickName());
        groupNoticeBean.setConfirm(inviterMsg.getConfirm());
        groupNoticeBean.setDeclared(inviterMsg.getDeclared());
        groupNoticeBean.setDiscuss(inviterMsg.isDiscuss());
        groupNoticeBean.setMsgType(inviterMsg.getType().ordinal());
        groupNoticeBean.setGroupId(inviterMsg.getGroupId());
        groupNoticeBean.setGroupName(inviterMsg.getGroupName());
        groupNoticeBean.setDateCreate(inviterMsg.getDateCreated());
        groupNoticeBean.setSender(inviterMsg.getSender());
        groupNoticeBean.setMsgId(inviterMsg.getMsgId());
    }
    /**
     * Join requests store the proposer account in the member field, since this subtype exposes
     * getProposer instead of getMember.
     */
    private static void dealProposeNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean,int state) {
        ECProposerMsg proposerMsg = (ECProposerMsg) notice;
        groupNoticeBean.setMember(proposerMsg.getProposer());
        groupNoticeBean.setNickName(proposerMsg.getNickName());
        groupNoticeBean.setDeclared(proposerMsg.getDeclared());
        groupNoticeBean.setDiscuss(proposerMsg.isDiscuss());
        groupNoticeBean.setMsgType(proposerMsg.getType().ordinal());
        groupNoticeBean.setGroupId(proposerMsg.getGroupId());
        groupNoticeBean.setGroupName(proposerMsg.getGroupName());
        groupNoticeBean.setDateCreate(proposerMsg.getDateCreated());
        groupNoticeBean.setSender(proposerMsg.getSender());
        groupNoticeBean.setMsgId(proposerMsg.getMsgId());

    }
    /**
     * Join notice. The nickname is copied as the SDK gives it, so unlike quit or remove it may
     * reach JS empty.
     */
    private static void dealJoinNotice(ECGroupNoticeMessage notice,IMGroupNoticeBean groupNoticeBean) {
        ECJoinGroupMsg joinGroupMsg = (ECJoinGroupMsg) notice;
        groupNoticeBean.setNickName(joinGroupMsg.getNickName());
        groupNoticeBean.setMember(joinGroupMsg.getMember());
        groupNoticeBean.setDeclared(joinGroupMsg.getDeclared());
        groupNoticeBean.setDiscuss(joinGroupMsg.isDiscuss());
        groupNoticeBean.setMsgType(joinGroupMsg.getType().ordinal());
        groupNoticeBean.setGroupId(joinGroupMsg.getGroupId());
        groupNoticeBean.setGroupName(joinGroupMsg.getGroupName());
        groupNoticeBean.setDateCreate(joinGroupMsg.getDateCreated());
        groupNoticeBean.setSender(joinGroupMsg.getSender());
        groupNoticeBean.setMsgId(joinGroupMsg.getMsgId());
    }
}
