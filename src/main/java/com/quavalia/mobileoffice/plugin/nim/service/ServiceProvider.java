/*
 * Holds static, process-wide instances of the plugin's services. The audio recorder,
 * ObserverService and LoginHelper are created on first request and then reused, so observer
 * registration and unregistration go through one ObserverService. The audio player is replaced on
 * every initAudioPlayService call, and getAudioPlayInstance returns whatever was stored last.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import android.content.Context;

public class ServiceProvider {

    private static AudioRecordService audioRecordService = null;
    private static AudioPlayService audioPlayService = null;
    private static ObserverService observerService = null;
    private static LoginHelper loginHelper = null;

    /**
     * 获取音频录制服务
     *
     * @param context 上下文
     * @return 音频录制服务
     */
    public static AudioRecordService getAudioRecordInstance(final Context context) {
        if (audioRecordService == null) {
            // The Context from the first call is kept; later context arguments are ignored until
            // clearAudioRecordInstance resets the field.
            audioRecordService = new AudioRecordService(context);
        }
        return audioRecordService;
    }

    /**
     * 清理实例的引用
     */
    public static void clearAudioRecordInstance() {
        // The next getAudioRecordInstance call then builds a new recorder with the context it is
        // given.
        audioRecordService = null;
    }

    /**
     * 获取消息刷新监听对象实例
     *
     * @return ObserverService
     */
    public static ObserverService getObserverServiceInstance() {
        if (observerService == null) {
            observerService = new ObserverService();
        }
        return observerService;
    }

    /**
     * 获取登录处理对象实例
     *
     * @return LoginHelper
     */
    public static LoginHelper getLoginHelperInstance() {
        if (loginHelper == null) {
            loginHelper = new LoginHelper();
        }
        return loginHelper;
    }

    public static AudioPlayService initAudioPlayService(Context context, String filePath) {
        // Each call drops the previous player reference and stores a new one for the given file
        // path.
        audioPlayService = new AudioPlayService(context, filePath);
        return audioPlayService;
    }

    /**
     * 获取音频播放实例
     *
     * @return 音频播放实例
     */
    public static AudioPlayService getAudioPlayInstance() {

        // Returns null until initAudioPlayService has run at least once.
        return audioPlayService;
    }
}
