/*
 * Records audio with the SDK's AudioRecorder and reports its lifecycle to a JS callback as
 * kept-alive OK results tagged with recordStatus. startRecord stores the callback and starts
 * recording. completeRecord ends or cancels the recording and rebinds the callback, so later
 * events go to the callback of the most recent call. onRecordSuccess splits results by the minimum
 * length, and destoryRecorder releases the recorder once the owner is done.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import android.content.Context;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音服务，通过 keepCallback 回调录音状态--recordStatus：
 * recordStart:开始录音；recordCancel:取消录音；recordBelowMinTime:录音时间过短；
 * recordSuccess:录音完成；recordTimeout:达到最长录音时间
 */
public class AudioRecordService implements IAudioRecordCallback {
	
	private static String TAG = "nim-AudioRecordService";

	/**
	 * Created once in the constructor with AMR format and the maximum length, so these settings
	 * are fixed for each instance.
	 */
	private AudioRecorder recorder = null;

	private CallbackContext audioCallbackContext = null;

	private Context mContext = null;

	private RecordType recordType = null;

	/**
	 * Passed to AudioRecorder as its maximum; onRecordReachedMaxTime fires when the recorder
	 * reaches it.
	 */
	private int maxDuration = 0;

	/**
	 * Compared with the audioLength reported on success; a recording at or below this value is
	 * reported as too short.
	 */
	private int minDuration = 0;

	private JSONObject sendMsgParams = null;

	public AudioRecordService(Context context) {
		recordType = RecordType.AMR;
		maxDuration = 60;
		minDuration = 1000;
		this.mContext = context;

		recorder = new AudioRecorder(context, recordType, maxDuration, this);
	}

	public void startRecord(JSONObject msgParams, CallbackContext cordovaCallbackContext){
		// A call made while already recording is ignored, keeping the first caller's callback and
		// params.
		if(!recorder.isRecording()){
			sendMsgParams = msgParams;
			this.audioCallbackContext = cordovaCallbackContext;
			recorder.startRecord();
		}
	}

	/**
	 * 结束录音
	 * @param isCancel 是否取消录音
	 */
	public void completeRecord(boolean isCancel, CallbackContext cordovaCallbackContext) {
		// Later events such as cancel, success or the too-short result go to the callback passed
		// here, not to the one from startRecord.
		recorder.completeRecord(isCancel);
		this.audioCallbackContext = cordovaCallbackContext;
	}

	public void destoryRecorder(){
		if(recorder != null)
			recorder.destroyAudioRecorder();
	}

	@Override
	public void onRecordReady() {
	}

	/**
	 * 开始录音，回调 recordStart 及录音文件路径
	 */
	@Override
	public void onRecordStart(File audioFile, RecordType recordType) {
		try {
			JSONObject result = new JSONObject();
			result.put("filePath", audioFile.getPath());
			result.put("recordStatus", "recordStart");
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
			mPlugin.setKeepCallback(true);
			audioCallbackContext.sendPluginResult(mPlugin);
		} catch (JSONException e) {
			LOG.e(TAG, "开始录音", e);
		}
	}

	@Override
	public void onRecordSuccess(File audioFile, long audioLength, RecordType recordType) {

		// Equality counts as too short: with minDuration 1000, an audioLength of 1000 yields
		// recordBelowMinTime and 1001 yields recordSuccess.
		if (audioLength <= minDuration) {
			try {
				JSONObject result = new JSONObject();
				result.put("recordStatus", "recordBelowMinTime");
				PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
				mPlugin.setKeepCallback(true);
				audioCallbackContext.sendPluginResult(mPlugin);
			} catch (JSONException e) {
				LOG.e(TAG, "录音结束", e);
			}
		} else {
			try {
				// Every longer recording, whatever its businessKey and with or without params,
				// receives recordSuccess with path and duration.
				JSONObject result = new JSONObject();
				result.put("recordStatus", "recordSuccess");
				result.put("filePath", audioFile.getPath());
				result.put("duration", audioLength);
				PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
				mPlugin.setKeepCallback(true);
				audioCallbackContext.sendPluginResult(mPlugin);
			} catch (JSONException e) {
				LOG.e(TAG, "录音结束发送消息", e);
			}
		}
	}

	@Override
	public void onRecordFail() {
		// An empty message is sent, and without keep-callback this error ends the JS callback.
		audioCallbackContext.error("");
	}

	@Override
	public void onRecordCancel() {
		try {
			JSONObject result = new JSONObject();
			result.put("recordStatus", "recordCancel");
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
			mPlugin.setKeepCallback(true);
			audioCallbackContext.sendPluginResult(mPlugin);
		} catch (JSONException e) {
			LOG.e(TAG, "取消录音", e);
		}
	}

	@Override
	public void onRecordReachedMaxTime(int maxTime) {
		// The recording is ended with maxTime before reporting, so JS receives recordTimeout with
		// a duration equal to maxTime.
		recorder.handleEndRecord(true, maxTime);
		try {
			JSONObject result = new JSONObject();
			result.put("recordStatus", "recordTimeout");
			result.put("duration", maxTime);
			PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, result);
			mPlugin.setKeepCallback(true);
			audioCallbackContext.sendPluginResult(mPlugin);
		} catch (JSONException e) {
			LOG.e(TAG, "到达指定的最长录音时间", e);
		}
	}
}
