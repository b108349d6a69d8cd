/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Context;

/**
 * The device: SDK initialisation, the connection of one account, its listeners and the managers.
 * Each manager is one object for the JVM; ECServer.reset() takes the device back to uninitialised.
 * Callbacks run on the calling thread.
 */
public class ECDevice {
    public enum ECConnectState { CONNECT_SUCCESS, CONNECT_FAILED }

    public enum NotifyMode { NOT_NOTIFY }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    static final ECChatManager chatManager = new ECChatManager();
    static final ECGroupManager groupManager = new ECGroupManager();
    static final ECMeetingManager meetingManager = new ECMeetingManager();
    static final ECVoIPCallManager callManager = new ECVoIPCallManager();
    static final ECVoIPSetupManager setupManager = new ECVoIPSetupManager();

    static Context context;
    static boolean initialized, receiveAllOffline;
    /** Account connected to the server; null while logged out. */
    static String account;
    static OnECDeviceConnectListener connectListener;
    static OnChatReceiveListener chatListener;
    static PendingIntent pendingIntent;
    static ECNotifyOptions notifyOptions;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initial(Context ctx, InitListener listener) {
        if (ctx == null) {
            listener.onError(new IllegalArgumentException("context is null"));
            return;
        }
        context = ctx.getApplicationContext();
        initialized = true;
        listener.onInitialized();
    }

    /**
     * Connects the params' account: CONNECT_SUCCESS for valid params (then the messages that waited
     * for the account arrive), CONNECT_FAILED with an error otherwise.
     */
    public static void login(ECInitParams params) {
        account = null;
        if (!initialized || params == null || !params.validate()) {
            connectState(ECConnectState.CONNECT_FAILED,
                    ECServer.error(ECServer.ERR_PARAMS, initialized ? "invalid login params" : "SDK not initialised"));
            return;
        }
        account = params.userid;
        connectState(ECConnectState.CONNECT_SUCCESS, ECServer.ok());
        ECServer.deliverOffline();
    }

    static void connectState(ECConnectState state, ECError error) {
        if (connectListener != null) {
            connectListener.onConnectState(state, error);
        }
    }

    public static void logout(NotifyMode mode, OnLogoutListener listener) {
        account = null;
        if (listener != null) {
            listener.onLogout();
        }
    }

    public static void setPersonInfo(PersonInfo info, ECChatManager.OnSetPersonInfoListener listener) {
        if (account == null) {
            listener.onSetPersonInfoComplete(ECServer.notLoggedIn(), 0);
            return;
        }
        ECServer.nickNames.put(account, info.nickName);
        listener.onSetPersonInfoComplete(ECServer.ok(), ++ECServer.infoVersion);
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatListener = listener;
    }

    /** The broadcast an incoming call sends, with the call's extras filled in. */
    public static void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    public static void setNotifyOptions(ECNotifyOptions options) {
        notifyOptions = options;
    }

    /** When false, messages that waited on the server while logged out are dropped at login. */
    public static void setReceiveAllOfflineMsgEnabled(boolean enabled) {
        receiveAllOffline = enabled;
    }

    public static ECChatManager getECChatManager() {
        return chatManager;
    }

    public static ECGroupManager getECGroupManager() {
        return groupManager;
    }

    public static ECMeetingManager getECMeetingManager() {
        return meetingManager;
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return callManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return setupManager;
    }

    /** Back to a device that was never initialised (see ECServer.reset). */
    static void reset() {
        chatManager.finishRecording();
        meetingManager.listener = null;
        callManager.listener = null;
        setupManager.loudSpeaker = setupManager.mute = false;
        context = null;
        initialized = receiveAllOffline = false;
        account = null;
        connectListener = null;
        chatListener = null;
        pendingIntent = null;
        notifyOptions = null;
    }
}
