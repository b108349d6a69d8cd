/*
 * Plays one audio file through the SDK's AudioPlayer and forwards its listener events to the JS
 * callback given to startPlay. Start, end and position updates are sent as kept-alive OK results,
 * so one JS callback receives the whole stream. An interrupt or an error closes that callback with
 * success or error. startPlay must run before any event arrives, because every handler writes to
 * the stored callback.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import android.content.Context;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击语音消息播放，支持功能：
 * 1.开始播放，回调播放状态--start
 * 2.结束播放，回调播放状态--end
 * 3.中断播放，cord.success()
 * 4.播放错误，cord.error()
 * 5.当前播放位置，keepCallback 回调 curPosition
 */
public class AudioPlayService implements OnPlayListener {

    /**
     * Set only in the constructor, so the file path is fixed for the object's lifetime and another
     * file needs a new service.
     */
    private AudioPlayer audioPlayer = null;

    private CallbackContext playCallbackContext = null;

    public AudioPlayService(Context context, String filePath) {
        audioPlayer = new AudioPlayer(context, filePath, this);
    }

    /**
     * 开始播放音频
     *
     * @param streamType
     * @param cordovaCallbackContext
     */
    public void startPlay(int streamType, CallbackContext cordovaCallbackContext) {
        // Stored before start so the events that start triggers have a callback to reach.
        this.playCallbackContext = cordovaCallbackContext;
        audioPlayer.start(streamType);
    }

    /**
     * 结束播放
     *
     * @param cordovaCallbackContext
     */
    public void stopPlay(CallbackContext cordovaCallbackContext) {
        // Only a playing player is stopped; otherwise the call has no effect.
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onPrepared() {
        try {
            JSONObject result = new JSONObject();
            result.put("playStatus", "start");
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
            // Keep-callback leaves the JS callback open for the later end, position or final
            // results.
            mPlugin.setKeepCallback(true);
            playCallbackContext.sendPluginResult(mPlugin);
        } catch (JSONException e) {
            LOG.e("AudioPlayService", "到达指定的最长录音时间", e);
        }
    }

    @Override
    public void onCompletion() {
        try {
            JSONObject result = new JSONObject();
            result.put("playStatus", "end");
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
            mPlugin.setKeepCallback(true);
            playCallbackContext.sendPluginResult(mPlugin);
        } catch (JSONException e) {
            LOG.e("AudioPlayService", "到达指定的最长录音时间", e);
        }
    }

    /**
     * success() without keep-callback is a final result, so it ends the callback stream.
     */
    @Override
    public void onInterrupt() {
        //终止播放
        playCallbackContext.success();
    }

    @Override
    public void onError(String errorMessage) {
        //出错误
        playCallbackContext.error(errorMessage);
    }

    /**
     * Sent on every position update the player reports, each one as a kept-alive result.
     */
    @Override
    public void onPlaying(long curPosition) {
        //播放时回调当前位置
        try {
            JSONObject result = new JSONObject();
            result.put("curPosition", curPosition);
            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
            mPlugin.setKeepCallback(true);
            playCallbackContext.sendPluginResult(mPlugin);
        } catch (JSONException e) {
            LOG.e("AudioPlayService", "到达指定的最长录音时间", e);
        }
    }
}
