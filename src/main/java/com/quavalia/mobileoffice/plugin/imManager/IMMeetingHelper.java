/*
 * Runs multi-party voice meetings for JS callers through the SDK's meeting and VoIP setup
 * managers. Each meeting method first refreshes the static meeting manager with initCall, then
 * sends an asynchronous request. Its listener treats error code 200 as success and answers the
 * CallbackContext through IMKitUtils with data or an OK state; otherwise it sends the numeric
 * error code. The singleton, both managers and userData are all static, and userData is attached
 * to later invitations. The device-state methods flip the loudspeaker or the mute and report both
 * flags back.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.util.Log;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.ECMeetingManager.ECMeetingType;
import com.yuntongxun.ecsdk.ECMeetingManager.ECSpeakListenType;
import com.yuntongxun.ecsdk.ECMeetingManager.OnCreateOrJoinMeetingListener;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.ECVoipAccount;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMMeetingHelper {
	
	private static final String TAG = "IMMeetingHelper"; //日志
	
	private static ECMeetingType meetingType = ECMeetingType.MEETING_MULTI_VOICE; //会议类型
	
	private static IMMeetingHelper instance;
	
	private static ECMeetingManager meetingManager = null; //会议管理器

	private static ECVoIPSetupManager voIPSetupManager = null; //VoIP管理器
	
	/**
	 * Extension data sent with every invitation from inviteMembersJoinToVoiceMeeting; it is null
	 * until setUserData is called.
	 */
	private static String userData = null; //扩展参数信息


	public static String getUserData() {
		return userData;
	}


	public static void setUserData(String userData) {
		IMMeetingHelper.userData = userData;
	}


	private IMMeetingHelper() {}
	
	static {
		// The single instance is created eagerly when the class loads, and the private constructor
		// keeps callers on getInstance.
		instance = new IMMeetingHelper();
	}
	
	public static IMMeetingHelper getInstance() {
		return instance;
	}
	
	
	/**
	 * 会议列表中拨打电话会议
	 * @param jsonObj 会议类信息
	 * @param callbackContext
	 */
	public void startVoiceMeetingList(JSONObject jsonObj , CallbackContext callbackContext) {
		// 会议主题
		final String title = jsonObj.optString("title");
		// optString gives an empty string for a missing key, so an absent title gives the meeting
		// an empty name and an absent meetingType takes the auto-join branch.
		final String meetingType = jsonObj.optString("meetingType");
		ECMeetingManager.ECCreateMeetingParams.Builder builder = new ECMeetingManager.ECCreateMeetingParams.Builder();
		builder.setMeetingName(title) // 会议主题
				.setMeetingPwd("")
				.setIsAutoClose(true)
				.setVoiceMod(ECMeetingManager.ECCreateMeetingParams.ToneMode.NONE)
				.setIsAutoDelete(true);
		// Only the exact value PHONE turns auto-join off; any other value, including an empty one,
		// turns it on.
		if("PHONE".equals(meetingType)) {
			builder.setIsAutoJoin(false);
		} else {
			builder.setIsAutoJoin(true);
		}
		startVoiceMeeting(builder.create() , callbackContext);
	}
	
    /**
     * 初始化云通讯会议回调函数
     */
	 public void initCall() {
    	// The meeting manager is re-read from ECDevice on every call, so each operation uses the
    	// instance the device currently returns.
    	meetingManager = ECDevice.getECMeetingManager();
    }
    
    /**
     * 创建语音会议
     * @param params 会议拨打类型
     * @param callbackContext 成功后回调方法
     */
    public void startVoiceMeeting(ECMeetingManager.ECCreateMeetingParams params , CallbackContext callbackContext){
    	initCall();
    	// 创建语音会议
    	meetingManager.createMultiMeetingByType(params, ECMeetingType.MEETING_MULTI_VOICE, new OnCreateOrJoinMeetingListener() {
			@Override
			public void onCreateOrJoinMeeting(ECError reason, String meetingNo) {
				// On success JS receives {"meetingNo": ...} with the number the SDK assigned; on
				// failure it receives the error code.
				if(reason.errorCode == 200){
					Log.i(TAG , "电话会议创建成功");
					try {
						IMKitUtils.sendJsonObjDataToJS(new JSONObject().put("meetingNo", meetingNo), callbackContext);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG , "电话会议创建失败，错误码:" + reason.errorCode);
					IMKitUtils.sendFailedErrorCodeToJS(reason.errorCode, callbackContext);
				}
			}
		});
    }
    
    /**
     * 邀请已经在通讯录中的联系人进行电话会议
     * @param meetingNo 会议号码
     * @param meetingType 拨打会议的类型
     * @param members 加入会议的联系人
     * @param callbackContext 成功后回调方法
     */
    public void inviteMembersJoinToVoiceMeeting(final String meetingNo , String meetingType , String members , CallbackContext callbackContext) {
    	initCall();
    	final String userData = getUserData();
    	// An empty members string skips the request entirely, so the callback is never answered.
    	if(!members.isEmpty()) {
    		//是否需要呼出去电
    		final Boolean isLandingCall = meetingType.equals("PHONE");
    		// Members arrive comma-separated, so "1001,1002" becomes two entries. Inner empty
    		// parts are kept: "1001,,1002" yields an empty middle entry.
    		final String[] members_list = members.split(",");
    		meetingManager.inviteMembersJoinToMeeting(meetingNo, members_list, isLandingCall, "", userData, "", new ECMeetingManager.OnInviteMembersJoinToMeetingListener() {
				@Override
				public void onInviteMembersJoinToMeeting(ECError reason , String meetNo) {
					if(200 == reason.errorCode) {
						IMKitUtils.sendResultStateToJS(callbackContext);
					} else {
						Log.i(TAG, "电话邀请加入失败,错误码：" + reason.errorCode);
						IMKitUtils.sendFailedErrorCodeToJS(reason.errorCode, callbackContext);
					}
				}
			});
    	}	
    }
    
    /**
     * 获取会议成员信息
     * @param meetingNo 会议号码
     * @param callbackContext 成功后回调方法
     */
    public void queryMeetingMembers(String meetingNo , CallbackContext callbackContext) {
    	initCall();
    	meetingManager.queryMeetingMembersByType(meetingNo, ECMeetingType.MEETING_MULTI_VOICE, new ECMeetingManager.OnQueryMeetingMembersListener<ECVoiceMeetingMember>() {
			
			@Override
			public void onQueryMeetingMembers(ECError reason, List<ECVoiceMeetingMember> members) {
				if(reason.errorCode == 200) {
					Log.i(TAG, "获取会议成员信息成功");
					final JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject;
					try {
						for(int i = 0 ; i < members.size() ; i++) {
							jsonObject = new JSONObject();
							// Each member becomes one object with its number, meeting number,
							// listen and speak permissions, type and mobile flag. An empty list
							// still sends an empty array.
							jsonObject.put("memberVOIP", members.get(i).getNumber());
							jsonObject.put("meetingNo", members.get(i).getMeetingNo());
							jsonObject.put("isListen", members.get(i).getForbid().canListen());
							jsonObject.put("isSpeak", members.get(i).getForbid().canSpeak());
							// memberType is the ordinal of the member's type enum, so JS readers
							// depend on the enum's declaration order.
							jsonObject.put("memberType", members.get(i).getType().ordinal());
							jsonObject.put("isMobile", members.get(i).isMobile());
							jsonArray.put(jsonObject);
						}
						IMKitUtils.sendJsonArrDataToJS(jsonArray, callbackContext);
					} catch (JSONException e) {
						Log.i(TAG, "回调会议成员信息失败");
					}
				} else {
					Log.i(TAG, "获取会议成员信息失败，错误码:" + reason.errorCode);
					IMKitUtils.sendFailedErrorCodeToJS(reason.errorCode, callbackContext);
				}
			}
		});
    }
    
    /**
     * 解散会议
     * @param meetingNo 会议号码
     * @param callbackContext 成功后回调方法
     */
    public void deleteMultiMeetingByType(String meetingNo , CallbackContext callbackContext) {
    	initCall();
    	meetingManager.deleteMultiMeetingByType(ECMeetingType.MEETING_MULTI_VOICE, meetingNo, new ECMeetingManager.OnDeleteMeetingListener() {
			@Override
			public void onMeetingDismiss(ECError reason, String meetingNo) {
				// 解散会议事件回调
				if (reason.errorCode == 200) {  
		            Log.i(TAG, "解散会议成功");
		            IMKitUtils.sendResultStateToJS(callbackContext);
		        } else {
		            Log.i(TAG, "会议房间不存在，错误码:"+reason.errorCode);
		            IMKitUtils.sendFailedErrorCodeToJS(reason.errorCode, callbackContext);
		        }
			}
		});
    }
    
    /**
     * 正常退出会议
     * @param callbackContext 成功后回调js方法
     */
    public void exitMeeting(String callId , CallbackContext callbackContext) {
    	initCall();
		// 正常退出会议   
		meetingManager.exitMeeting(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE);
		// Exiting does not wait for the SDK. After the leave request, the call identified by
		// callId is released through IMCallHelper and JS is told OK straight away.
		IMCallHelper.getInstance().releaseCall(callId);
		IMKitUtils.sendResultStateToJS(callbackContext);
    }
    
    /**
     * 踢出会议成员
     * @param meetingNo 当前会议号码
     * @param member 需要踢出成员的信息
     * @param isMobile 是否是电话用户
     * @param callbackContext 成功后回调js方法
     */
    public void onRemoveMemberFromMeeting(String meetingNo , String member , boolean isMobile , CallbackContext callbackContext) {
    	initCall();
    	meetingManager.removeMemberFromMultiMeetingByType(ECMeetingType.MEETING_MULTI_VOICE, meetingNo, member, isMobile, new ECMeetingManager.OnRemoveMemberFromMeetingListener() {
			
			@Override
			public void onRemoveMemberFromMeeting(ECError reason, String member) {
				//踢出会议成员处理
				if (200 == reason.errorCode) {  
					Log.i(TAG, "踢出会议成员成功");
		            IMKitUtils.sendResultStateToJS(callbackContext);
		        } else {
		        	Log.i(TAG, "踢出会议成员失败，错误码:"+reason.errorCode);
		        	IMKitUtils.sendFailedErrorCodeToJS(reason.errorCode, callbackContext);
		        }
			}
		});
    }
    
    /** 
     * Mute 会议成员语音功能
	   * 这里默认设置语音权限  
     */
    public void setMemberSpeakListen(String meetingNo , String member , boolean isMobile , boolean isSpeak , CallbackContext callbackContext){
    	initCall();
    	ECSpeakListenType type = ECSpeakListenType.MUTE_OFF;
        ECVoipAccount account = new ECVoipAccount();
        // The account is marked as VoIP exactly when the member is not a mobile user.
        account.setIsVoip(!isMobile);
        account.setAccount(member);
        // isSpeak picks the type: true keeps MUTE_OFF, and false switches it to MUTE_ON.
        if(!isSpeak) {
        	type = ECSpeakListenType.MUTE_ON;
        }
        meetingManager.setMemberSpeakListen(account, type, meetingNo, ECMeetingType.MEETING_MULTI_VOICE, new ECMeetingManager.OnSetMemberSpeakListenListener() {
			
			@Override
			public void onSetMemberSpeakListenResult(ECError reason, String meetingNo) {
				if(reason.errorCode == 200) {
					Log.i(TAG, "设置禁言/解除禁言成功");
					IMKitUtils.sendResultStateToJS(callbackContext);
				} else {
					Log.i(TAG, "设置禁言/解除禁言失败,错误码:" + reason.errorCode);
					IMKitUtils.sendFailedErrorCodeToJS(reason.errorCode, callbackContext);
				}
			}
		});
    }
    
    /**
     * 设置麦克风静音状态和是否开启扬声器
     * @param callbackContext 成功后回调js方法
     */
    public void setDeviceState(boolean isSpeaker , CallbackContext callbackContext) {
    	voIPSetupManager = ECDevice.getECVoIPSetupManager();
    	if(voIPSetupManager != null) {
    		// isSpeaker picks which flag to flip. True inverts the loudspeaker state and false
    		// inverts the microphone mute, so a speaker that is on becomes off. The reply then
    		// comes from getDeviceState with both current flags. If the setup manager is null,
    		// nothing changes and JS gets no reply.
    		if(isSpeaker) {
        		voIPSetupManager.enableLoudSpeaker(voIPSetupManager.getLoudSpeakerStatus() ? false : true);
        	} else {
        		voIPSetupManager.setMute(voIPSetupManager.getMuteStatus() ? false : true);
        	}
    		getDeviceState(callbackContext);
    	}
    }
    
    /**
     * 获取麦克风静音状态和是否开启扬声器状态
     * @param callbackContext 成功后回调js方法
     */
    public void getDeviceState(CallbackContext callbackContext) {
    	voIPSetupManager = ECDevice.getECVoIPSetupManager();
    	if(voIPSetupManager != null) {
    		final boolean speakerState = voIPSetupManager.getLoudSpeakerStatus();
    		final boolean muteState =  voIPSetupManager.getMuteStatus();
    		// JS receives {"speakerState": bool, "muteState": bool}. If there is no setup manager
    		// or the JSON build fails, no reply is sent.
    		final JSONObject jsonObject = new JSONObject();
    		try {
				jsonObject.put("speakerState", speakerState);
				jsonObject.put("muteState", muteState);
				IMKitUtils.sendJsonObjDataToJS(jsonObject, callbackContext);
			} catch (JSONException e) {
				Log.i(TAG, "获取设备状态回调错误");
			}
    	}
    }
}
