/*
 * Turns voice-meeting events from the Yuntongxun SDK listener into JSON objects and pushes each
 * one to the web front end through IMKitUtils.callBackJS under the event name
 * "refreshVoipMeetingMember". A single eagerly created instance is handed out by getInstance, so
 * every registration shares one listener object that keeps no per-meeting state. Only
 * onReceiveVoiceMeetingMsg does real work: the intercom callback just logs, and the video, ratio
 * and permission callbacks are empty. Each JSON object carries the message type as an enum ordinal
 * plus isMobile, meetingNo, receiver and sender, and some types add member or permission fields.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.util.Log;

import com.yuntongxun.ecsdk.OnMeetingListener;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.meeting.ECMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingCutMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingExitMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingJoinMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMemberForbidOpt;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRejectMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingRemoveMemberMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingTransformMemberMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 会议成员信息单例回调（用于传递成员变动信息到前台）
 */
public class IMMeetingMsgReceiver implements OnMeetingListener {

	private static final String TAG = "IMMeetingMsgReceiver";
	/**
	 * Created at class load, so getInstance never returns null and needs no locking.
	 */
	private static IMMeetingMsgReceiver ourInstance = new IMMeetingMsgReceiver();

	public static IMMeetingMsgReceiver getInstance() {
		return ourInstance;
	}

	private IMMeetingMsgReceiver() {
	}

	@Override
	public void onVideoRatioChanged(VideoRatio videoRatio) {

	}

	@Override
	public void onReceiveInterPhoneMeetingMsg(
			ECInterPhoneMeetingMsg ecInterPhoneMeetingMsg) {
		Log.i(TAG, "onReceiveInterPhoneMeetingMsg");
	}

	@Override
	public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg ecVideoMeetingMsg) {

	}

	@Override
	public void onMeetingPermission(String s) {

	}

	/**
	 * 电话会议消息回调
	 */
	@Override
	public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg) {
		// Each branch below casts msg to the subclass paired with its type before reading the
		// type-specific fields.
		ECVoiceMeetingMsg.ECVoiceMeetingMsgType msgType = msg.getMsgType();
		// Stays null when the type matches none of the branches, and that null is what reaches
		// callBackJS.
		JSONObject jsonObject = null;
		try {
			if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.JOIN) {
				Log.i(TAG, "有人加入");
				ECVoiceMeetingJoinMsg ecVoiceMeetingJoinMsg = (ECVoiceMeetingJoinMsg) msg;
				jsonObject = new JSONObject();
				String voip = "";
				// Builds a comma-joined member list, e.g. whos ["a","b"] gives "a,b," here and
				// "a,b" once the substring below drops the final comma.
				for (String str : ecVoiceMeetingJoinMsg.getWhos()) {
					voip = voip + str + ",";
				}

				// The ordinal, not the enum name, is sent, so the front end has to compare against
				// the SDK enum's declaration order.
				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.JOIN.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());
				jsonObject.put("memberVOIP", voip.substring(0, voip.length() - 1));

			} else if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.EXIT) {
				Log.i(TAG, "有人退出");
				ECVoiceMeetingExitMsg exitMsg = (ECVoiceMeetingExitMsg) msg;
				jsonObject = new JSONObject();
				String voip = "";
				// Same joining as for JOIN: members ["x"] become "x," and then "x".
				for (String str : exitMsg.getWhos()) {
					voip = voip + str + ",";
				}

				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.EXIT.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());
				jsonObject.put("memberVOIP", voip.substring(0, voip.length() - 1));

			} else if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.DELETE) {
				Log.i(TAG, "会议结束");
				// Meeting-end messages carry no member, so only the shared fields are sent.
				jsonObject = new JSONObject();

				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.DELETE.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());

			} else if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.REMOVE_MEMBER) {
				Log.i(TAG, "成员被移除");
				ECVoiceMeetingRemoveMemberMsg removeMemberMsg = (ECVoiceMeetingRemoveMemberMsg) msg;
				jsonObject = new JSONObject();

				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.REMOVE_MEMBER
								.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());
				// Removal, rejection, speak-option and state-change messages name a single member
				// via getWho, sent as-is without joining.
				jsonObject.put("memberVOIP", removeMemberMsg.getWho());

			} else if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.REJECT) {
				Log.i(TAG, "拒绝加入");
				ECVoiceMeetingRejectMsg rejectMsg = (ECVoiceMeetingRejectMsg) msg;
				jsonObject = new JSONObject();

				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.REJECT
								.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());
				jsonObject.put("memberVOIP", rejectMsg.getWho());

			} else if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.CUT) {
				Log.i(TAG, "会议中断");
				ECVoiceMeetingCutMsg cutMsg = (ECVoiceMeetingCutMsg) msg;
				jsonObject = new JSONObject();

				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.CUT.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());

			} else if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.SPEAK_OPT) {
				Log.i(TAG, "音频会议消息类型-成员可听可讲状态更新");
				ECVoiceMeetingMemberForbidOpt forbidMsg = (ECVoiceMeetingMemberForbidOpt) msg;
				// canListen and canSpeak from these options become the isListen and isSpeak
				// booleans the front end reads for that member.
				ECMeetingMsg.ForbidOptions options = forbidMsg.getForbid();
				jsonObject = new JSONObject();

				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.SPEAK_OPT
								.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());
				jsonObject.put("isListen", options.canListen());
				jsonObject.put("isSpeak", options.canSpeak());
				jsonObject.put("memberVOIP", forbidMsg.getWho());

			} else if (msgType == ECVoiceMeetingMsg.ECVoiceMeetingMsgType.TRANSFORM_STATE) {
				Log.i(TAG, "容信新增307消息、语音会议成员状态消息");
				ECVoiceMeetingTransformMemberMsg transformMsg = (ECVoiceMeetingTransformMemberMsg) msg;
				jsonObject = new JSONObject();

				jsonObject.put("msgType",
						ECVoiceMeetingMsg.ECVoiceMeetingMsgType.TRANSFORM_STATE
								.ordinal());
				jsonObject.put("isMobile", msg.isMobile());
				jsonObject.put("meetingNo", msg.getMeetingNo());
				jsonObject.put("receiver", msg.getReceiver());
				jsonObject.put("sender", msg.getSender());
				jsonObject.put("memberVOIP", transformMsg.getWho());
				// Role, user data and member type are passed through unchanged from the SDK
				// getters.
				jsonObject.put("confRole", transformMsg.getConfRole());//与会成员角色
				jsonObject.put("userData", transformMsg.getUserdate());
				jsonObject.put("memType", transformMsg.getMem_type());
			}

			// Runs after whichever branch was taken, or none, so the front end gets one callback
			// per voice-meeting message.
			IMKitUtils.callBackJS(jsonObject, "refreshVoipMeetingMember");

		} catch (JSONException e) {
			// A JSONException from any put skips callBackJS entirely and is only logged.
			Log.i(TAG, "电话会议消息监听,回调前台错误");
		}
	}
}
