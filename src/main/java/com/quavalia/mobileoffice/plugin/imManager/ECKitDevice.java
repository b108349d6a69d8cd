/*
 * Wraps the ECDevice SDK for a Cordova plugin, turning JSON requests from the JavaScript side into
 * SDK objects and results back into callbacks. Login runs through initIMSDK, which on first use
 * initializes the SDK asynchronously, registers chat, meeting and call listeners, and then logs
 * in; the connect listener reports the outcome to the caller's CallbackContext and sets the static
 * login flag that logoutIM checks. Message, group, voice and meeting methods each read fields from
 * the JSONObject and pass them, with the same CallbackContext, to IMChattingHelper, IMGroupHelper,
 * IMMeetingHelper or IMCallHelper. The public constructor must run before initIMSDK, because it
 * alone sets the static context that SDK initialization uses.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quavalia.mobileoffice.ECApplication;
import com.quavalia.mobileoffice.R;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.im.ECAckType;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMatch;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 荣讯相关操作底层封装</p>
 */
public class ECKitDevice implements ECDevice.OnLogoutListener {

	/**
	 * Static, so one context serves every instance, the singleton included; only the public
	 * constructor writes it, and initIMSDK reads it for ECDevice.initial and the VoIP
	 * PendingIntent.
	 */
	private static Context mContext;

	/**
	 * Copied into the init params by setInitParams on every login, so a change here takes effect
	 * at the next initIMSDK call.
	 */
	private ECInitParams.LoginMode loginMode = ECInitParams.LoginMode.FORCE_LOGIN;
	private ECInitParams.LoginAuthType authType = ECInitParams.LoginAuthType.PASSWORD_AUTH;
	/**
	 * Starts as CONNECT_FAILED; within this class it changes only through setmConnect.
	 */
	private ECDevice.ECConnectState mConnect = ECDevice.ECConnectState.CONNECT_FAILED;
	/**
	 * Created on the first login and reused by later ones; on the first-init path it is reset
	 * before being filled, on the already-initialized path it is not.
	 */
	private ECInitParams mInitParams;
	/**
	 * Filled by initNotifyOptions from the private constructor and handed to the SDK in
	 * onInitialized.
	 */
	private ECNotifyOptions mOptions;

	/**
	 * Created lazily by getInstance with the private constructor, so the singleton always has
	 * notify options but depends on the public constructor for mContext.
	 */
	private static ECKitDevice sInstance;
	/**
	 * Static login flag: set true on CONNECT_SUCCESS and cleared by logoutIM, which does nothing
	 * while it is false.
	 */
	private static boolean isLongin = false;

	/**
	 * Only getInstance uses this; instances from the public constructor skip it and keep mOptions
	 * null until setmOptions is called.
	 */
	private ECKitDevice() {
		initNotifyOptions();
	}

	/**
	 * Writes the static context, so the singleton built later by getInstance sees this context
	 * too.
	 */
	public ECKitDevice(Context context) {
		mContext = context;
	}

	public ECInitParams getmInitParams() {
		return mInitParams;
	}

	public void setmInitParams(ECInitParams mInitParams) {
		this.mInitParams = mInitParams;
	}

	public ECInitParams.LoginMode getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(ECInitParams.LoginMode loginMode) {
		this.loginMode = loginMode;
	}

	public ECInitParams.LoginAuthType getAuthType() {
		return authType;
	}

	public void setAuthType(ECInitParams.LoginAuthType authType) {
		this.authType = authType;
	}

	public ECNotifyOptions getmOptions() {
		return mOptions;
	}

	public void setmOptions(ECNotifyOptions mOptions) {
		this.mOptions = mOptions;
	}

	public static boolean isLongin() {
		return isLongin;
	}

	public static void setLongin(boolean isLongin) {
		ECKitDevice.isLongin = isLongin;
	}

	public ECDevice.ECConnectState getmConnect() {
		return mConnect;
	}

	public void setmConnect(ECDevice.ECConnectState mConnect) {
		this.mConnect = mConnect;
	}

	/**
	 * Builds the singleton on first call and returns the same object afterwards.
	 */
	public static ECKitDevice getInstance() {
		if (sInstance == null) {
			sInstance = new ECKitDevice();
		}
		return sInstance;
	}

	/**
	 * 初始化IM存储文件夹
	 */
	public void initResourceFile() {
		// APP初始化Demo工作目录
		IMFileStorePath.initAppRootDir();
	}

	/**
	 * 初始化SDK
	 * 
	 * @param loginObj
	 * @param callbackcontext
	 */
	public void initIMSDK(final IMKitLoginBean loginObj, final CallbackContext callbackcontext) {

		// Storage directories are set up on every call, before either the first-init or the
		// re-login branch runs.
		initResourceFile();
		Log.i("ECDevice", "初始化--- 开始注册...");
		// When the SDK is already initialized, the connect listener is set again for this login's
		// callbackcontext and a new login is sent. The params are not reset on this path, so a
		// field setInitParams leaves alone keeps its earlier value. An empty password, for one,
		// keeps the previous password.
		if (!ECDevice.isInitialized()) {
			// On this path the login itself happens inside onInitialized, so its result reaches
			// the caller only later, through the connect listener.
			ECDevice.initial(mContext, new ECDevice.InitListener() {
				@Override
				public void onInitialized() {
					Log.i("ECKitDevice", "SDK初始化成功");
					// The notify options built in the private constructor reach the SDK here;
					// mOptions is null if this object came from the public constructor.
					ECDevice.setNotifyOptions(mOptions);
					// 设置此标志为true之后，登录后可收到登录时间之前产生的这段时间内的所有逻辑数据
					ECDevice.setReceiveAllOfflineMsgEnabled(true);
					// 设置登录事件监听
					setOnDeviceConnectListener(loginObj, callbackcontext);

					/**
					 * 初始化会话管理者和消息接收器
					 * 监听消息的方式与服务器建立长连接，需注册以下监听~   见：ECChatManageListener
					 */
					IMChattingHelper.getInstance().initManager();

					// The chat manager is set up first, then the same helper instance is
					// registered as the receiver for incoming chat messages.
					ECDevice.setOnChatReceiveListener(IMChattingHelper.getInstance());


					// The meeting manager is checked for null before its listener is attached, so
					// initialization continues when it is not available.
					if (ECDevice.getECMeetingManager() != null) {
						ECDevice.getECMeetingManager().setOnMeetingListener(IMMeetingMsgReceiver.getInstance());

					}
					// APP实现广播接收者接收 Voip Call 来电消息。
					Intent intent = new Intent(mContext, IMVoipReceiver.class);
					intent.setAction("kyee.imkit.voipMeeting.receiver");
					// Request code 0 with FLAG_UPDATE_CURRENT means a repeated initialization
					// updates the existing broadcast PendingIntent rather than making a second
					// one.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					ECDevice.setPendingIntent(pendingIntent);
					// 监听 Voip Call 回调
					IMCallHelper.getInstance();
					// The helper instance is obtained before its static listener setup runs,
					// keeping that order.
					IMCallHelper.setVoipCallListener();

					if (mInitParams == null) {
						mInitParams = ECInitParams.createParams();
					}
					// Reset clears values left by an earlier login before setInitParams refills
					// them, so an empty password here yields no password at all.
					mInitParams.reset();
					setInitParams(loginObj, mInitParams);
					// Returns before the outcome is known; success or failure arrives in
					// onConnectState of the listener registered above.
					ECDevice.login(mInitParams);

				}

				@Override
				public void onError(Exception exception) {
					// An initialization failure is reported to the caller with error code 0; no
					// login is attempted.
					IMKitUtils.sendFailedErrorCodeToJS(0, callbackcontext);
					Log.i("ECKitDevice", "SDK初始化失败！");
				}
			});
		} else {
			// Registers a fresh listener that captures this call's loginObj and callbackcontext,
			// so the new caller receives the result.
			setOnDeviceConnectListener(loginObj, callbackcontext);
			if (mInitParams == null) {
				mInitParams = ECInitParams.createParams();
			}
			setInitParams(loginObj, mInitParams);
			ECDevice.login(mInitParams);

		}

	}


	/**
	 * 设置初始化参数的信息
	 *
	 * @param params
	 */
	public void setInitParams(IMKitLoginBean loginObj, ECInitParams params) {
		// App key, token, user id, mode and auth type are overwritten on every call from the bean
		// and the current loginMode and authType fields.
		params.setAppKey(loginObj.getApp_key());
		params.setToken(loginObj.getApp_token());
		params.setUserid(loginObj.getVoip_account());
		params.setMode(loginMode);
		params.setAuthType(authType);
		// The password is written only when non-empty; otherwise the params keep whatever password
		// they already hold.
		if (!TextUtils.isEmpty(loginObj.getVoip_password())) {
			params.setPwd(loginObj.getVoip_password());
		}

		// A failed validate is only logged; the method returns normally and initIMSDK still calls
		// ECDevice.login with these params.
		if (!params.validate()) {
			Log.i("ECKitDevice", "填充登录信息错误！");
		}
	}

	/**
	 * 初始化ECNotifyOptions
	 */
	private void initNotifyOptions() {
		if (mOptions == null) {
			mOptions = new ECNotifyOptions();
		}
		// New-message notifications are on, with vibration and sound enabled.
		mOptions.setNewMsgNotify(true);
		mOptions.setSmallIcon(R.drawable.icon);
		mOptions.setSilenceEnable(false);
		// Defines a quiet window from 23:00 to 08:00, but setSilenceEnable(false) above leaves it
		// inactive until silence is enabled.
		mOptions.setSilenceTime(23, 0, 8, 0);
		mOptions.enableShake(true);
		mOptions.enableSound(true);
	}

	/**
	 * 设置连接状态
	 *
	 * @param loginObj
	 * @param callbackcontext
	 */
	protected void setOnDeviceConnectListener(final IMKitLoginBean loginObj, final CallbackContext callbackcontext) {
		// onConnect and onDisconnect do nothing; all handling is in onConnectState, which uses the
		// loginObj and callbackcontext captured at registration.
		ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {

			@Override
			public void onConnect() {

			}

			@Override
			public void onDisconnect(ECError error) {

			}

			@Override
			public void onConnectState(ECDevice.ECConnectState state, ECError error) {
				if (state == ECDevice.ECConnectState.CONNECT_FAILED) {

					// 失败；175004 表示账号在异地登录
					if (error.errorCode == 175004) {
						Log.i("ECKitDevice", "账号异地登录！");
						// This case goes to a named JavaScript event instead of the login
						// callbackcontext, so the pending login callback gets no failure result
						// here.
						IMKitUtils.callBackJSNoParams("remoteLogin");
					} else {
						Log.i("ECKitDevice", "连接状态失败！");
						// 登录失败回调App页面
						IMKitUtils.sendFailedErrorCodeToJS(0, callbackcontext);
					}

				} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
					// 成功
					Log.i("ECKitDevice", "登录SDK成功！");
					// 登录成功回调App页面
					IMKitUtils.sendResultStateToJS(callbackcontext);
					// Set only after the success result is sent; logoutIM relies on this flag to
					// decide whether to log out.
					setLongin(true);
					PersonInfo personInfo = new PersonInfo();
					// The display nickname comes from the login bean's user name; the outcome is
					// only logged, with errorCode 200 treated as success.
					personInfo.setNickName(loginObj.getUser_name());
					ECDevice.setPersonInfo(personInfo, new ECChatManager.OnSetPersonInfoListener() {
						@Override
						public void onSetPersonInfoComplete(ECError error, int arg1) {
							if (200 == error.errorCode) {
								Log.i("ECKitDevice", "设置用户信息成功");
							} else {
								Log.e("ECKitDevice","设置用户信息错误" + error.errorCode);
							}
						}
					});


				}
				try {
					// Every state, success and failure included, is also pushed to JavaScript as
					// the enum ordinal, so the numbers the page sees follow the SDK enum's
					// declaration order.
					JSONObject message = new JSONObject().put("state", state.ordinal());
					IMKitUtils.callBackJS(message,"onConnectStateListener");
				} catch (JSONException e) {
					// A JSON error only logs; the state event is then not delivered.
					Log.e("ECKitDevice","连接状态回调异常");
				}
			}

		});
	}


	/**
	 * 注销回调
	 */
	@Override
	public void onLogout() {

	}

	/**
	 * 注销
	 *
	 * @param callbackcontext
	 */
	public static void logoutIM(CallbackContext callbackcontext) {
		// When not logged in this is a no-op, and the callback receives no result at all.
		if (isLongin) {
			ECDevice.NotifyMode mMode = ECDevice.NotifyMode.NOT_NOTIFY;
			// The chatting helper is torn down before the SDK logout; logout is asked not to
			// notify and given no completion listener.
			IMChattingHelper.getInstance().destroy();
			ECDevice.logout(mMode, null);
			// The flag is cleared at once, without waiting for the SDK to confirm logout.
			isLongin = false;

			// A null callbackcontext is allowed, in which case logout happens silently.
			if (callbackcontext != null) {
				IMKitUtils.sendResultStateToJS(callbackcontext);
			}

		}
	}


	/**
	 * 发送文本消息
	 * @param callbackcontext
	 */
	public void sendTxtMsg(JSONObject msgParams, CallbackContext callbackcontext) {

		// Any exception in the body, including a bad id, is only logged, and the callback then
		// never receives a result.
		try {
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
			String sessionid = msgParams.optString("sessionId");
			String content = msgParams.optString("text");
			String userData = msgParams.optString("userData");
			// The id must be a decimal string: "123" gives 123, while a missing key yields an
			// empty string and parseLong throws NumberFormatException.
			long id = Long.parseLong(msgParams.optString("id"));
			if (!TextUtils.isEmpty(sessionid)) {
				ECTextMessageBody msgBody = new ECTextMessageBody(content);
				// Comma-separated list split without trimming: "a,b" gives ["a","b"], but "a, b"
				// keeps the leading space in " b".
				if (msgParams.optString("atMembers").length() > 0) {
					String[] atMembers = msgParams.optString("atMembers").split(",");
					msgBody.setAtMembers(atMembers);
				}

				msgBody.setMessage(content);
				msg.setId(id);
				msg.setTo(sessionid);
				msg.setBody(msgBody);
				// The session id also serves as the recipient, so To and SessionId carry the same
				// value.
				msg.setSessionId(sessionid);
				msg.setUserData(userData);
				msg.setDirection(ECMessage.Direction.SEND);
				msg.setMsgTime(System.currentTimeMillis());
				IMChattingHelper.doSendTxtMsg(msg, callbackcontext);

			} else {
				// With no session id nothing is sent and the callback gets no result.
				Log.i("ECKitDevice", "发送文本消息出错，接收者账号为空~");
			}

		} catch (Exception e) {
			Log.e("ECKitDevice", "发送文本消息失败 , e=" + e.getMessage());
		}
	}

	/**
	 * 发送IMG
	 *
	 * @param callbackcontext
	 */
	public void sendImgMsg(JSONObject msgParams, CallbackContext callbackcontext) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
		String sessionid = msgParams.optString("sessionId");
		String localUrl = msgParams.optString("localPath");
		String userData = msgParams.optString("userData");
		// Parsed outside any try, so a missing or non-numeric id throws NumberFormatException to
		// the caller.
		long id = Long.parseLong(msgParams.optString("id"));
		String fileExt = "";
		String fileName = "";
		if(localUrl != "" && localUrl != null){
			fileExt = IMKitUtils.getExtensionName(localUrl);
			fileName = localUrl.substring(localUrl.lastIndexOf("/")+1,localUrl.length());
		}

		if(localUrl.indexOf("file")>-1){
			localUrl = localUrl.substring(localUrl.lastIndexOf("//")+1,localUrl.length());
		}

		// Only the session id is checked; an empty localUrl still builds and sends a message with
		// empty name and extension.
		if (!TextUtils.isEmpty(sessionid)) {
			ECImageMessageBody msgBody = new ECImageMessageBody();
			msgBody.setFileName(fileName);
			msgBody.setFileExt(fileExt);
			msgBody.setLocalUrl(localUrl);
			msg.setId(id);
			msg.setTo(sessionid);
			msg.setSessionId(sessionid);
			msg.setBody(msgBody);
			msg.setDirection(ECMessage.Direction.SEND);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setUserData(userData);
			IMChattingHelper.doSendImgMsg(msg, callbackcontext);

		} else {
			Log.i("ECKitDevice", "发送图片消息出错，接收者账号为空~");
		}
	}

	/**
	 * 发送文件
	 *
	 * @param callbackcontext
	 */
	public void sendFileMsg(JSONObject msgParams, final CallbackContext callbackcontext) {

		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
		String sessionid = msgParams.optString("sessionId");
		String fileName = msgParams.optString("fileName");
		String userData = msgParams.optString("userData");
		String fileExt = msgParams.optString("fileExt");
		String localUrl = msgParams.optString("localUrl");
		// optLong yields 0 when fileLength is absent, so the body then reports a zero length.
		long fileLength = msgParams.optLong("fileLength");
		// As with images, parsing is unguarded and a missing id throws to the caller.
		long id =  Long.parseLong(msgParams.optString("id"));

		if (!TextUtils.isEmpty(sessionid)) {
			ECFileMessageBody msgBody = new ECFileMessageBody();
			msgBody.setFileName(fileName);
			msgBody.setFileExt(fileExt);
			msgBody.setLocalUrl(localUrl);
			msgBody.setLength(fileLength);
			msg.setId(id);
			msg.setTo(sessionid);
			msg.setBody(msgBody);
			msg.setUserData(userData);
			msg.setDirection(ECMessage.Direction.SEND);
			msg.setMsgTime(System.currentTimeMillis());
			IMChattingHelper.doSendFileMsg(msg, callbackcontext);

		} else {
			Log.i("ECKitDevice", "发送文件消息出错，接收者账号为空~");
		}
	}



	public static ECChatManager getECChatManager() {
		// Logs the manager reference, null included, and returns it unchanged.
		ECChatManager ecChatManager = ECDevice.getECChatManager();
		Log.i("ECKitDevice", "ecChatManager :" + ecChatManager);
		return ecChatManager;
	}

	/**
	 * 获取用户名下群组列表
	 *
	 */
	public void queryPersonalGroupList(JSONObject userInfoParams, CallbackContext callbackcontext) {
		String targetType = userInfoParams.optString("groupTarget");
		// Missing or unrecognised values query all groups; only the exact strings "discuss" and
		// "group" narrow the target.
		ECGroupManager.Target target = ECGroupManager.Target.ALL;
		if("discuss".equals(targetType)){
			target = ECGroupManager.Target.DISCUSSION;
		}else if("group".equals(targetType)){
			target = ECGroupManager.Target.GROUP;
		}

		IMGroupHelper.doQueryPersonalGroupList(target,callbackcontext);

	}

	/**
	 * 创建群组
	 *
	 */
	public void createGroup(JSONObject requestParams, CallbackContext callbackcontext) throws JSONException {
		// Group fields come from dealGroupInfo, which handles its own JSON errors, so a bad
		// request still produces a group object.
		ECGroup ecGroup = dealGroupInfo(requestParams);
		IMGroupHelper.doCreateGroup(ecGroup, callbackcontext);
	}

	/**
	 * 处理会话群组信息
	 * @param requestParams
	 * @return
	 */
	public ECGroup dealGroupInfo(JSONObject requestParams){
		// 封装 ECGroup
		ECGroup ecGroup = new ECGroup();
		try {
			String groupName = requestParams.optString("groupName");
			String groupDeclare = requestParams.optString("groupDeclare");
			String groupScope = requestParams.optString("groupScope");
			String groupPermission = requestParams.optString("groupPermission");
			String groupOwner = requestParams.optString("groupOwner");
			// getBoolean throws when isDiscuss is missing or not a boolean; the catch then skips
			// every setter below and a group with no fields set is returned.
			boolean isDiscuss = requestParams.getBoolean("isDiscuss");


			// optString gives an empty string for a missing key, so trim never sees null here.
			ecGroup.setName(groupName.trim());
			ecGroup.setIsDiscuss(isDiscuss);
			ecGroup.setDeclare(groupDeclare.trim());
			ecGroup.setOwner(groupOwner);
			// The creation time is the current epoch milliseconds written as a decimal string.
			ecGroup.setDateCreated(System.currentTimeMillis() + "");
			// Matching is exact and case-sensitive; any other value, such as "normal", falls
			// through to Scope.NONE.
			if("NORMAL".equals(groupScope)){
				ecGroup.setScope(ECGroup.Scope.NORMAL);
			}else if("NORMAL_SENIOR".equals(groupScope)){
				ecGroup.setScope(ECGroup.Scope.NORMAL_SENIOR);
			}else if("TEMP".equals(groupScope)){
				ecGroup.setScope(ECGroup.Scope.TEMP);
			}else if("VIP".equals(groupScope)){
				ecGroup.setScope(ECGroup.Scope.VIP);
			}else if("VIP_SENIOR".equals(groupScope)){
				ecGroup.setScope(ECGroup.Scope.VIP_SENIOR);
			}else{
				ecGroup.setScope(ECGroup.Scope.NONE);
			}

			// Same rule for permission: only the three exact names map, everything else becomes
			// Permission.NONE.
			if("AUTO_JOIN".equals(groupPermission)){
				ecGroup.setPermission(ECGroup.Permission.AUTO_JOIN);
			}else if("NEED_AUTH".equals(groupPermission)){
				ecGroup.setPermission(ECGroup.Permission.NEED_AUTH);
			}else if("PRIVATE".equals(groupPermission)){
				ecGroup.setPermission(ECGroup.Permission.PRIVATE);
			}else {
				ecGroup.setPermission(ECGroup.Permission.NONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ecGroup;
	}
	/**
	 * 查询群组
	 *
	 */
	public void searchGroup(JSONObject requestParams, CallbackContext callbackcontext) {
		String keyWords = requestParams.optString("keyWords");
		// optBoolean gives false when the key is absent, so by default the search runs by group
		// name.
		boolean searchType = requestParams.optBoolean("searchType");
		// 封装 ECGroupMatch
		ECGroupMatch match = null;
		if (searchType){ //按 群ID 搜
			 match = new ECGroupMatch(ECGroupMatch.SearchType.GROUPID);
		}else {
			match = new ECGroupMatch(ECGroupMatch.SearchType.GROUPNAME);
		}
		match.setKeywords(keyWords);
		IMGroupHelper.doSearchGroup(match, callbackcontext);

	}

	/**
	 * 申请退出群组
	 *
	 */
	public void quitGroup(JSONObject requestParams, CallbackContext callbackcontext) {
		// An absent groupId is passed on as an empty string without any check here.
		String groupId = requestParams.optString("groupId");
		IMGroupHelper.doQuitGroup(groupId, callbackcontext);

	}

	/**
	 * 解散群组
	 *
	 */
	public void disbandGroup(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		IMGroupHelper.doDisGroup(groupId, callbackcontext);
	}

	/**
	 * 获取群组成员列表
	 *
	 */
	public void queryGroupMembers(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		IMGroupHelper.doQueryGroupMembers(groupId, callbackcontext);

	}


	/**
	 * 申请加入群组
	 *
	 */
	public void applyJoinGroup(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		// Application text is the user name followed by a fixed suffix; a missing userName leaves
		// just the suffix.
		String declared = requestParams.optString("userName") + "申请加入群组";
		String voipAccount = requestParams.optString("member");
		int confirm = 0;
		try {
			// A missing or non-integer permission keeps confirm at 0 after the exception is
			// printed.
			confirm = requestParams.getInt("permission");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		IMGroupHelper.doApplyJoinGroup(groupId,voipAccount,declared,confirm,callbackcontext);
	}


	/**
	 * 邀请加入群组
	 *
	 */
	public void inviteJoinGroup(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		// Invitations always go out with an empty declaration and InvitationMode.NEED_CONFIRM.
		String declared = "";
		String[] voipAccounts = null;
		if(requestParams.optString("member").length()>0){
			// Comma-separated accounts: "a,b" gives two invitees; an empty member string leaves
			// the array null.
			voipAccounts = requestParams.optString("member").split(",");
		}

		ECGroupManager.InvitationMode confirm = ECGroupManager.InvitationMode.NEED_CONFIRM;
		IMGroupHelper.doInviteJoinGroup(groupId,declared,voipAccounts,confirm,callbackcontext);
	}

	/**
	 * 删除群组成员
	 *
	 */
	public void deleteGroupMember(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		String voipAccount = requestParams.optString("member");
		IMGroupHelper.doDeleteGroupMember(groupId,voipAccount,callbackcontext);

	}

	/**
	 * 群组消息免打扰
	 *
	 */
	public void setGroupMsgRule(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		// The JSON field "checked" drives whether the group's messages are silenced; absent means
		// false.
		boolean msgSilence = requestParams.optBoolean("checked");
		IMGroupHelper.doSetGroupMsgRule(groupId,msgSilence,callbackcontext);
	}


	/**
	 * 获取群组详情
	 *
	 * @param requestParams
	 * @param callbackcontext
	 */
	public void getGroupDetail(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		IMGroupHelper.doGetGroupDetail(groupId,callbackcontext);
	}

	/**
	 * 禁言
	 * @param requestParams
	 * @param callbackcontext
	 */
	public void forbidGroupMemberSpeak(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		String voipAccount = requestParams.optString("member");
		// Absent isBan means false.
		boolean isBan = requestParams.optBoolean("isBan");
		IMGroupHelper.doForbidGroupMemberSpeak(groupId,voipAccount,isBan, callbackcontext);
	}

	/**
	 * 处理申请入群请求
	 *
	 * @param requestParams
	 * @param callbackcontext
	 */
	public void dealAskJoinGroupRequest(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		String voipAccount = requestParams.optString("proposer");
		// askType maps 0 to NONE, 1 to REJECT, 2 to AGREE and 3 to DONE; absent gives 0 and NONE,
		// while any other number leaves ackType null for the helper.
		int askTypeInt = requestParams.optInt("askType");
		ECAckType ackType = null;
		if(askTypeInt == 0){
			ackType = ECAckType.NONE;
		}else if(1 == askTypeInt){
			ackType = ECAckType.REJECT;
		}else if(2 == askTypeInt){
			ackType = ECAckType.AGREE;
		}else if(3 == askTypeInt){
			ackType = ECAckType.DONE;
		}
		IMGroupHelper.doDealAskJoinGroupRequest(groupId,voipAccount,ackType, callbackcontext);

	}

	/**
	 * 处理邀请入群请求
	 *
	 * @param requestParams
	 * @param callbackcontext
	 */
	public void dealInviteJoinGroupRequest(JSONObject requestParams,final CallbackContext callbackcontext) {

		String groupId = requestParams.optString("groupId");
		String voipAccount = requestParams.optString("inviter");
		// Same four-way mapping as for join requests, but the account is read from "inviter".
		int askTypeInt = requestParams.optInt("askType");
		ECAckType ackType = null;
		if (askTypeInt == 0) {
			ackType = ECAckType.NONE;
		} else if (1 == askTypeInt) {
			ackType = ECAckType.REJECT;
		} else if (2 == askTypeInt) {
			ackType = ECAckType.AGREE;
		} else if (3 == askTypeInt) {
			ackType = ECAckType.DONE;
		}
		IMGroupHelper.doDealInviteJoinGroupRequest(groupId,voipAccount, ackType,callbackcontext);
	}

	/**
	 * 修改群组
	 *
	 * @param requestParams
	 * @param callbackcontext
	 */
	public void modifyGroupInfo(JSONObject requestParams, CallbackContext callbackcontext) {
		// Reuses the creation parsing, so isDiscuss is required here too, and the creation time is
		// set to the current time on each modification.
		ECGroup ecGroup = dealGroupInfo(requestParams);
		// The group id is set after parsing so the helper knows which existing group to change.
		ecGroup.setGroupId(requestParams.optString("groupId"));
		IMGroupHelper.modifyGroupInfo(ecGroup,callbackcontext);
	}

	/**
	 * 修改群成员
	 *
	 * @param requestParams
	 * @param callbackcontext
	 */
	public void modifyGroupMember(JSONObject requestParams, CallbackContext callbackcontext) {
		String groupId = requestParams.optString("groupId");
		String voipAccount = requestParams.optString("member");
		String dispalyname = requestParams.optString("displayName");
		// optInt gives 0 when sex is absent.
		int sex = requestParams.optInt("sex");
		String remark = requestParams.optString("remark");
		String tel = requestParams.optString("tel");
		// 封装 ECGroupMember
		ECGroupMember member = new ECGroupMember();
		member.setBelong(groupId);
		member.setDisplayName(dispalyname);
		member.setRemark(remark);
		member.setSex(sex);
		member.setTel(tel);
		member.setVoipAccount(voipAccount);
		IMGroupHelper.dealModifyGroupMember(member,callbackcontext);
	}

	/***************************************** 音频功能 ******************************************************************/
	/**
	 * 开始录音
	 *
	 * @param msgParams
	 * @param callbackcontext
	 */
	public void startVoiceRecording(JSONObject msgParams, final CallbackContext callbackcontext) {
		// Names the recording after an MD5 of the current milliseconds plus ".amr", so two starts
		// in the same millisecond get the same file name.
		String voicePath = IMKitUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr";
		// Without a voice directory the method returns silently and the callback gets no result.
		if (IMFileStorePath.getVoicePath() == null) {
			return;
		}
		// The body starts with length 0; the recording helper receives both the message and this
		// body.
		ECVoiceMessageBody voiceMsgBody = new ECVoiceMessageBody(new File(IMFileStorePath.getVoicePath(), voicePath), 0);
		ECMessage message = ECMessage.createECMessage(ECMessage.Type.VOICE);
		message.setMsgTime(System.currentTimeMillis());
		message.setDirection(ECMessage.Direction.SEND);
		message.setBody(voiceMsgBody);
		IMChattingHelper.startVoiceRecording(message,voiceMsgBody,callbackcontext);
	}

	/**
	 * 停止录音
	 *
	 * @param msgParams
	 * @param callbackcontext
	 */
	public void stopVoiceRecording(JSONObject msgParams, final CallbackContext callbackcontext) {
		// Absent isSendVoice means false.
		boolean isSendVoice = msgParams.optBoolean("isSendVoice");
		IMChattingHelper.stopVoiceRecording(isSendVoice,callbackcontext);
	}

	/**
	 * 发送录制的音频的文件消息
	 *
	 * @param msgParams
	 * @param callbackcontext
	 */
	public void sendVoiceMessage(JSONObject msgParams, final CallbackContext callbackcontext) {
		// The raw request JSON is handed to the helper without reading any field here.
		IMChattingHelper.sendVoiceMessage(msgParams,callbackcontext);

	}

	/***************************************** 会议 ******************************************************************/
	/**
	 *
	 *拉取会议列表
	 */
	public void startVoiceMeetingList(JSONObject p, CallbackContext callbackContext){
		IMMeetingHelper.getInstance().startVoiceMeetingList(p,callbackContext);
	}

	/**
	 * 结束视音频
	 */
	public void rejectVoipCall(JSONObject p, CallbackContext callbackContext){
		IMCallHelper.getInstance().rejectVoipCall(p,callbackContext);
	}

	/**
	 * 接受视音频
	 */
	public void receiveVoipCall(JSONObject p, CallbackContext callbackContext){
		IMCallHelper.getInstance().receiveVoipCall(p,callbackContext);
	}

	/**
	 * 邀请会议成员
	 * @param p  String meetingNo, String meetingType, String memberStr,
	 * @param callbackContext
	 */
	public void inviteMembersJoinToVoiceMeeting(JSONObject p, CallbackContext callbackContext){
		String meetingNo = p.optString("meetingNo");
		String meetingType = p.optString("meetingType");
		String memberStr= p.optString("memberStr");
		// The user data is stored on the meeting helper before the invite call.
		IMMeetingHelper.setUserData(p.optString("userData"));
		IMMeetingHelper.getInstance().inviteMembersJoinToVoiceMeeting(meetingNo,meetingType,memberStr,callbackContext);
	}

	/**
	 * 结束群会议
	 * @param p String meetingNo
	 * @param callbackContext
	 */
	public void deleteMultiMeetingByType(JSONObject p, CallbackContext callbackContext){
		String meetingNo= p.optString("meetingNo");
		// An empty meetingNo skips the call, and the callback then receives no result.
		if(!meetingNo.isEmpty()){
			IMMeetingHelper.getInstance().deleteMultiMeetingByType(meetingNo,callbackContext);
		}
	}

	/**
	 * 退出视音频群会议
	 * @param p
	 * @param callbackContext
	 */
	public void exitMeeting(JSONObject p, CallbackContext callbackContext){
		String callId = p.optString("callId");
		IMMeetingHelper.getInstance().exitMeeting(callId,callbackContext);
	}

	/**
	 * 获取视音频群会议成员列表
	 * @param p
	 * @param callbackContext
	 */
	public void queryMeetingMembers(JSONObject p, CallbackContext callbackContext){
		String meetingNo = p.optString("meetingNo");
		// Same guard as for ending a meeting: no meeting number means no query and no result.
		if(!meetingNo.isEmpty()){
			IMMeetingHelper.getInstance().queryMeetingMembers(meetingNo,callbackContext);
		}
	}

	/**
	 * 视音频群会议中踢人
	 * @param p
	 * @param callbackContext
	 */
	public void onRemoveMemberFromMeeting(JSONObject p, CallbackContext callbackContext){
		String memberStr = p.optString("memberVOIP");
		String meetingNo = p.optString("meetingNo");
		boolean isMobile = p.optBoolean("isMobile");
		// The member account is read from "memberVOIP"; absent isMobile means false.
		IMMeetingHelper.getInstance().onRemoveMemberFromMeeting(meetingNo,memberStr,isMobile,callbackContext);
	}

	/**
	 * 关闭或者开启会议成员
	 * @param p
	 * @param callbackContext
	 */
	public void setMemberSpeakListen(JSONObject p, CallbackContext callbackContext){
		String member = p.optString("memberVOIP");
		String meetingNo = p.optString("meetingNo");
		boolean isMobile = p.optBoolean("isMobile");
		// Absent isSpeak means false.
		boolean isSpearker = p.optBoolean("isSpeak");
		IMMeetingHelper.getInstance().setMemberSpeakListen(meetingNo,member,isMobile,isSpearker,callbackContext);
	}

	/**
	 * 设置听筒和扬声器
	 * @param p
	 * @param callbackContext
	 */
	public void setDeviceState(JSONObject p, CallbackContext callbackContext){
		// Absent isSpeaker means false.
		boolean isSpearker = p.optBoolean("isSpeaker");
		IMMeetingHelper.getInstance().setDeviceState(isSpearker,callbackContext);
	}

	/**
	 * 获取扬声器状态
	 * @param callbackContext
	 */
	public void getDeviceState(JSONObject p, CallbackContext callbackContext){
		IMMeetingHelper.getInstance().getDeviceState(callbackContext);
	}

	/**
	 * 是否接收消息推送
	 * @param params
	 * @param callbackcontext
	 */
	public void isShowNotification(JSONObject params, CallbackContext callbackcontext) {
		// Replies with the application's current notification flag as an OK result; the params
		// object is not read.
		callbackcontext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ECApplication.isShowNotification));
	}



}
