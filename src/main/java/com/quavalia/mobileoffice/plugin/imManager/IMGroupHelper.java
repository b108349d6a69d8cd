/*
 * Wraps the SDK group manager for the Cordova JS side. Each public method makes one asynchronous
 * group-manager call and passes a listener bound to the caller's CallbackContext. Every listener
 * sends the SDK error through isSuccess. On code 200 the listener sends a result: a bare state, a
 * Gson-converted object, or a list. Otherwise isSuccess sends the error code, so each completed
 * call answers JS through exactly one of the two paths. The action text only labels the log lines.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.util.Log;

import com.google.gson.Gson;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMatch;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云通讯群组管理帮助类：调用SDK群组管理器，结果回传JS
 * 成功时回传结果状态、群组(成员)对象或列表；失败时回传SDK错误码
 */
public class IMGroupHelper {
    private static final String TAG = "IMGroupHelper";

    /**
     * 获取用户名下群组列表
     */
    public static void doQueryPersonalGroupList(ECGroupManager.Target target, CallbackContext callbackcontext) {
        // The target is passed to queryOwnGroups unchanged, and the returned list goes out through
        // the shared list listener.
        ECDevice.getECGroupManager().queryOwnGroups(target, groupListListener("获取群组列表", callbackcontext));
    }

    /**
     * 创建群组
     */
    public static void doCreateGroup(ECGroup group, CallbackContext callbackcontext) {
        // JS gets the group object the SDK hands to the listener, not the argument that was sent.
        ECDevice.getECGroupManager().createGroup(group, groupListener("创建群组", callbackcontext));
    }

    /**
     * 搜索群组
     */
    public static void doSearchGroup(ECGroupMatch match, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().searchPublicGroups(match, groupListListener("搜索群组", callbackcontext));
    }

    /**
     * 退出群组
     */
    public static void doQuitGroup(String groupId, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().quitGroup(groupId, resultListener("退出群组", callbackcontext));
    }

    /**
     * 解散群组
     */
    public static void doDisGroup(String groupId, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().deleteGroup(groupId, resultListener("解散群组", callbackcontext));
    }

    /**
     * 获取群组成员列表
     */
    public static void doQueryGroupMembers(String groupId, final CallbackContext callbackcontext) {
        // Member lists use their own listener type, so this listener is written inline instead of
        // coming from a factory; it still goes through isSuccess.
        ECDevice.getECGroupManager().queryGroupMembers(groupId, new ECGroupManager.OnMembersListener() {
            @Override
            public void onComplete(ECError error, List<ECGroupMember> members) {
                if (isSuccess(error, "获取群组成员", callbackcontext)) {
                    IMKitUtils.sendListDataToJS(members, callbackcontext);
                }
            }
        });
    }

    /**
     * 申请加入群组（申请人为当前登录账号，需验证的群组由群主处理申请）
     */
    public static void doApplyJoinGroup(String groupId, String member, String declared, int confirm, CallbackContext callbackcontext) {
        // member and confirm only reach this log line; joinGroup itself takes just the group id
        // and the reason.
        Log.i(TAG, member + "申请加入群组" + groupId + "，permission=" + confirm);
        ECDevice.getECGroupManager().joinGroup(groupId, declared, resultListener("申请加入群组", callbackcontext));
    }

    /**
     * 邀请加入群组
     */
    public static void doInviteJoinGroup(String groupId, String declared, String[] members, ECGroupManager.InvitationMode mode, CallbackContext callbackcontext) {
        // The invitation mode is passed unchanged; on success JS learns only the result state, not
        // who was added.
        ECDevice.getECGroupManager().inviteJoinGroup(groupId, declared, members, mode, resultListener("邀请加入群组", callbackcontext));
    }

    /**
     * 删除群组成员
     */
    public static void doDeleteGroupMember(String groupId, String member, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().deleteGroupMember(groupId, member, resultListener("删除群组成员", callbackcontext));
    }

    /**
     * 设置群组消息免打扰
     */
    public static void doSetGroupMsgRule(String groupId, boolean msgSilence, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().setGroupMessageOption(groupId, msgSilence, resultListener("设置群组消息免打扰", callbackcontext));
    }

    /**
     * 获取群组详情
     */
    public static void doGetGroupDetail(String groupId, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().getGroupDetail(groupId, groupListener("获取群组详情", callbackcontext));
    }

    /**
     * 群成员禁言/解除禁言
     */
    public static void doForbidGroupMemberSpeak(String groupId, String member, boolean isBan, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().forbidMemberSpeak(groupId, member, isBan, resultListener("设置成员禁言", callbackcontext));
    }

    /**
     * 群主处理申请入群请求
     */
    public static void doDealAskJoinGroupRequest(String groupId, String proposer, ECAckType ackType, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().ackJoinGroupRequest(groupId, proposer, ackType, resultListener("处理入群申请", callbackcontext));
    }

    /**
     * 处理邀请入群请求
     */
    public static void doDealInviteJoinGroupRequest(String groupId, String inviter, ECAckType ackType, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().ackInviteJoinGroupRequest(groupId, inviter, ackType, resultListener("处理入群邀请", callbackcontext));
    }

    /**
     * 修改群组信息
     */
    public static void modifyGroupInfo(ECGroup group, CallbackContext callbackcontext) {
        ECDevice.getECGroupManager().modifyGroup(group, groupListener("修改群组信息", callbackcontext));
    }

    /**
     * 修改群成员名片
     */
    public static void dealModifyGroupMember(ECGroupMember member, final CallbackContext callbackcontext) {
        // The listener's member parameter hides the method argument, so JS receives the card the
        // SDK reports back.
        ECDevice.getECGroupManager().modifyMemberCard(member, new ECGroupManager.OnMemberListener() {
            @Override
            public void onComplete(ECError error, ECGroupMember member) {
                if (isSuccess(error, "修改群成员名片", callbackcontext)) {
                    sendObjectToJS(member, callbackcontext);
                }
            }
        });
    }

    /**
     * 只回传结果状态的回调
     */
    private static ECGroupManager.OnGroupOperationListener resultListener(final String action, final CallbackContext callbackcontext) {
        // The SDK's groupId and member arguments are ignored here; success only sends the result
        // state.
        return new ECGroupManager.OnGroupOperationListener() {
            @Override
            public void onComplete(ECError error, String groupId, String member) {
                if (isSuccess(error, action, callbackcontext)) {
                    IMKitUtils.sendResultStateToJS(callbackcontext);
                }
            }
        };
    }

    /**
     * 回传群组对象的回调
     */
    private static ECGroupManager.OnGroupListener groupListener(final String action, final CallbackContext callbackcontext) {
        return new ECGroupManager.OnGroupListener() {
            @Override
            public void onComplete(ECError error, ECGroup group) {
                if (isSuccess(error, action, callbackcontext)) {
                    sendObjectToJS(group, callbackcontext);
                }
            }
        };
    }

    /**
     * 回传群组列表的回调
     */
    private static ECGroupManager.OnGroupsListener groupListListener(final String action, final CallbackContext callbackcontext) {
        return new ECGroupManager.OnGroupsListener() {
            @Override
            public void onComplete(ECError error, List<ECGroup> groups) {
                if (isSuccess(error, action, callbackcontext)) {
                    IMKitUtils.sendListDataToJS(groups, callbackcontext);
                }
            }
        };
    }

    /**
     * 200 为成功；失败时把错误码回传JS
     */
    private static boolean isSuccess(ECError error, String action, CallbackContext callbackcontext) {
        // Only exactly 200 counts as success; any other code, such as 201, is logged and sent to
        // JS as a failure.
        if (error.errorCode == 200) {
            Log.i(TAG, action + "成功");
            return true;
        }
        Log.i(TAG, action + "失败，错误码:" + error.errorCode);
        IMKitUtils.sendFailedErrorCodeToJS(error.errorCode, callbackcontext);
        return false;
    }

    /**
     * 对象经Gson转换为JSON后回传JS，字段名即JS的属性名
     */
    private static void sendObjectToJS(Object obj, CallbackContext callbackcontext) {
        try {
            // The Gson text is parsed again by org.json because the sender takes a JSONObject;
            // Gson drops null fields by default, so those keys are absent on the JS side.
            IMKitUtils.sendJsonObjDataToJS(new JSONObject(new Gson().toJson(obj)), callbackcontext);
        } catch (JSONException e) {
            // A conversion failure is only logged, so JS gets neither success nor error for that
            // call.
            Log.e(TAG, "回传JS数据转换失败, e=" + e.getMessage());
        }
    }
}
