/*
 * Bridges the imported ecsdk chat manager and a Cordova JavaScript layer: it sends text, image,
 * file and voice messages, converts SDK messages to JSON, receives online and offline messages,
 * downloads image and voice media, and records voice. Sends go through doSendMsg, which hands the
 * message to the SDK with a per-call ChatManagerListener that converts the result and answers that
 * call's callback context. Incoming text and file messages are converted and pushed to JS as
 * "receiveMessage"; voice and image messages first get a local path, an entry in syncMessage and a
 * download, whose callback pushes them or retries. Recording needs startVoiceRecording before
 * stopVoiceRecording, because stop reads the message that start stored.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.text.TextUtils;
import android.util.Log;

import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IMChattingHelper类主要用来处理IM聊天消息的发送和接收
 *
 * @ClassName: IMChattingHelper.java
 */
public class IMChattingHelper implements OnChatReceiveListener, ECChatManager.OnDownloadMessageListener {
    private static final String TAG = "IMChattingHelper";
    /**
     * Milliseconds; stopVoiceRecording sends a recording only when its duration times 1000 reaches
     * this value.
     */
    private final static int MIX_TIME = 1000;
    /**
     * Read by onGetOfflineMessage, which hands the SDK -1 when this is true and 0 when it is
     * false.
     */
    public static boolean isAutoGetOfflineMsg = true;
    private static IMChattingHelper sInstance;
    /**
     * Message passed to the latest startVoiceRecording; stopVoiceRecording reads its voice body
     * and time.
     */
    private static ECMessage mPreMessage;
    /**
     * Maps a message id to its download entry for image and voice messages. A failed download
     * removes the entry and retryDownload may put it back. Static, so destroy clears it for every
     * user of the class.
     */
    private static HashMap<String, SyncMsgEntry> syncMessage = new HashMap<String, SyncMsgEntry>();
    /**
     * Last duration computed from a finished recording.
     */
    private static int mVoiceRecodeTime = 0;
    /**
     * Null until initManager runs; downloads, recording and sendVoiceMessage go through this
     * field.
     */
    private ECChatManager mChatManager;
    /**
     * Set by the first non-empty offline batch after creation or destroy, and reset by destroy.
     */
    private boolean isFirstSync = false;
    /**
     * Offline count reported by the SDK; only read when offline delivery completes.
     */
    private int mHistoryMsgCount = 0;
    /**
     * After each offline batch this holds that batch's last message.
     */
    private ECMessage mOfflineMsg = null;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private IMChattingHelper() {
    }

    /**
     * Created on first use. Every static helper reaches mChatManager through this one instance.
     */
    public static IMChattingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new IMChattingHelper();
        }
        return sInstance;
    }

    /**
     * 初始化ChatManager
     */
    public void initManager() {
        // Re-read on every call, so the field follows whatever ECKitDevice currently holds, which
        // may be null.
        mChatManager = ECKitDevice.getECChatManager();
    }

    /**
     * 文本消息发送统一入口
     *
     * @param msg
     */
    public static void doSendTxtMsg(ECMessage msg, CallbackContext callbackcontext) {
        // Each send's completion is reported to the context of that send, through its own
        // ChatManagerListener.
        IMChattingHelper.doSendMsg(msg, callbackcontext);
    }

    /**
     * 图片消息发送统一入口
     *
     * @param msg
     */
    public static void doSendImgMsg(ECMessage msg, CallbackContext callbackcontext) {
        // Same path as text; the image fields only show up in the result JSON built by
        // dealTransformImgMsg.
        IMChattingHelper.doSendMsg(msg, callbackcontext);
    }

    /**
     * 文件消息发送统一入口
     *
     * @param msg
     */
    public static void doSendFileMsg(ECMessage msg, CallbackContext callbackcontext) {
        IMChattingHelper.doSendMsg(msg, callbackcontext);
    }

    /**
     * 发送消息核心方法: 开始发送消息之前要创建ECMessage消息对象
     *
     * @param msg
     */
    private static void doSendMsg(ECMessage msg, CallbackContext callbackcontext) {
        // The chat manager is fetched again on every send. If it is still null the message is
        // marked FAILED and reported to JS as failed.
        IMChattingHelper.getInstance().initManager();
        // Read straight from the singleton right after the refresh above.
        ECChatManager manager = IMChattingHelper.getInstance().mChatManager;
        if (manager != null) {
            // ChatManagerListener is an inner class, so it needs an enclosing instance;
            // getInstance() supplies it.
            manager.sendMessage(msg, IMChattingHelper.getInstance().new ChatManagerListener(callbackcontext));
        } else {
            Log.i(TAG, "ECChatManager为空~");
            // The status is set before conversion, so the JSON "state" carries the FAILED ordinal.
            msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
            sendMsgCallBackToJS(msg, callbackcontext);
        }
    }

    /**
     * 将发送结果转换格式后回传给JS
     *
     * @param message
     */
    public static void sendMsgCallBackToJS(ECMessage message, CallbackContext callbackcontext) {
        // For any type other than the four below, jsonObj stays null and that null is what gets
        // passed on.
        JSONObject jsonObj = null;
        if (message != null) {
            if (ECMessage.Type.IMAGE == message.getType()) {
                jsonObj = dealTransformImgMsg(message);
            } else if (ECMessage.Type.FILE == message.getType()) {
                jsonObj = dealTransformFileMsg(message);
            } else if (ECMessage.Type.VOICE == message.getType()) {
                jsonObj = dealTransformVoiceMsg(message);
            } else if (ECMessage.Type.TXT == message.getType()) {
                jsonObj = dealTransformTxtMsg(message);
            }
            IMKitUtils.sendJsonObjDataToJS(jsonObj, callbackcontext);
        }
    }

    /**
     * 监听消息接收
     */
    @Override
    public void OnReceivedMessage(ECMessage msg) {
        if (null == msg) {
            return;
        }
        // showNotice is the opposite of isNotify: notify messages get false, all others true.
        postReceiveMessage(msg, (msg.isNotify() ? false : true));
    }


    @Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
        if (null == notice) {
            return;
        }
        // Group notices are handed off whole and never enter the chat message path.
        IMGroupNoticeHelper.dealGroupNotice(notice);
    }

    /**
     * Desk messages, version notices, message notifies and service person versions are accepted
     * and ignored.
     */
    @Override
    public void onReceiveDeskMessage(ECMessage msg) {
    }

    @Override
    public void onSoftVersion(String url, int code) {
    }

    @Override
    public void onReceiveMessageNotify(ECMessageNotify notify) {
    }

    @Override
    public void onServicePersonVersion(int version) {
    }

    @Override
    public void onOfflineMessageCount(int count) {
        mHistoryMsgCount = count;
    }

    @Override
    public int onGetOfflineMessage() {
        // -1 when automatic fetching is on, otherwise 0; that value goes back to the SDK.
        return isAutoGetOfflineMsg ? -1 : 0;
    }

    @Override
    public void onReceiveOfflineMessage(List<ECMessage> msgs) {
        // Only a non-empty batch can set isFirstSync, and only the first one since creation or
        // destroy.
        if (null == msgs || msgs.isEmpty()) {

        } else if (!isFirstSync) {
            isFirstSync = true;

        }
        for (ECMessage msg : msgs) {
            mOfflineMsg = msg;
            // Offline messages always go through with showNotice false.
            postReceiveMessage(msg, false);
        }
    }

    @Override
    public void onReceiveOfflineMessageCompletion() {
        // Without any offline message received, completion does nothing.
        if (mOfflineMsg == null) {
            return;
        }
        ECMessage lastECMessage = mOfflineMsg;
        if (mOfflineMsg != null) {
            // Logs only when the SDK reported a positive count and a non-empty batch has arrived.
            if (mHistoryMsgCount > 0 && isFirstSync) {
                Log.i(TAG, "离线消息拉取完成，lastECMessage=" + lastECMessage);
            }
        }
    }

    /**
     * 接收消息通知
     *
     * @param msg
     * @param showNotice
     */
    private synchronized void postReceiveMessage(ECMessage msg, boolean showNotice) {
        // Types other than these four are dropped without any JS callback.
        if (msg.getType() == ECMessage.Type.TXT) {
            dealReceiveTxtMsg(msg, showNotice);
        } else if (msg.getType() == ECMessage.Type.IMAGE) {
            dealReceiveImgMsg(msg, showNotice);
        } else if (msg.getType() == ECMessage.Type.FILE) {
            dealReceiveFileMsg(msg, showNotice);
        } else if (msg.getType() == ECMessage.Type.VOICE) {
            dealReceiverVoiceMsg(msg, showNotice);
        }
    }

    /**
     * 处理接收语音消息
     *
     * @param msg
     * @param showNotice
     */
    private void dealReceiverVoiceMsg(ECMessage msg, boolean showNotice) {
        // The root directory is prepared before the voice directory is used.
        IMFileStorePath.initAppRootDir();
        // Named from the message id, so each received voice message gets its own file.
        String voicePath = IMKitUtils.md5(msg.getMsgId()) + ".amr";
        ECVoiceMessageBody voiceMessageBody = (ECVoiceMessageBody) msg.getBody();
        File voiceFile = new File(IMFileStorePath.getVoicePath(), voicePath);
        // postDowloadMessageResult later reads this local URL to compute the duration, and the
        // JSON reports it as localPath.
        voiceMessageBody.setLocalUrl(voiceFile.getAbsolutePath());

        if (syncMessage != null) {
            // thumbnail is false for voice and true for images; the entry is what lets a failed
            // download be retried.
            syncMessage.put(msg.getMsgId(), new SyncMsgEntry(showNotice, false, msg));
        }

        if (mChatManager != null) {
            // Without a chat manager nothing is downloaded and the message never reaches JS, while
            // its entry stays in syncMessage.
            mChatManager.downloadMediaMessage(msg, this);
        }
    }

    /**
     * 处理接收文本消息
     *
     * @param msg
     * @param showNotice
     */
    private void dealReceiveTxtMsg(ECMessage msg, boolean showNotice) {
        // Text needs no download, so it goes to JS at once; showNotice is not used.
        JSONObject jsonObj = dealTransformTxtMsg(msg);
        if (jsonObj != null) {
            Log.i(TAG, "接收文本消息成功");
            // All incoming paths use the same "receiveMessage" event name.
            IMKitUtils.callBackJS(jsonObj, "receiveMessage");
        }
    }

    /**
     * 处理接收图片消息
     *
     * @param msg
     * @param showNotice
     */
    private void dealReceiveImgMsg(ECMessage msg, boolean showNotice) {
        ECImageMessageBody imageMessageBody = (ECImageMessageBody) msg.getBody();
        String fileExt = IMKitUtils.getExtensionName(imageMessageBody.getRemoteUrl());
        // With no thumbnail URL the name is hashed from the remote URL, and otherwise from the
        // thumbnail URL. The extension always comes from the remote URL.
        boolean noThumbnailUrl = TextUtils.isEmpty(imageMessageBody.getThumbnailFileUrl());
        String imagePath = IMKitUtils.md5(noThumbnailUrl
                ? imageMessageBody.getRemoteUrl() : imageMessageBody.getThumbnailFileUrl())
                + ("." + fileExt);
        // The local file lives in the image directory, named by the hash and extension built
        // above.
        File imageFile = new File(IMFileStorePath.getImagePath(), imagePath);
        imageMessageBody.setLocalUrl(imageFile.getAbsolutePath());
        if (syncMessage != null) {
            syncMessage.put(msg.getMsgId(), new SyncMsgEntry(showNotice, true, msg));
        }
        if (mChatManager != null) {
            mChatManager.downloadMediaMessage(msg, this);
        }
    }

    /**
     * 处理接收文件消息
     *
     * @param msg
     * @param showNotice
     */
    private void dealReceiveFileMsg(ECMessage msg, boolean showNotice) {
        // File messages are not downloaded here; localPath in the JSON is whatever the body
        // already holds.
        JSONObject jsonObj = dealTransformFileMsg(msg);
        if (jsonObj != null) {
            Log.i(TAG, "接收文件消息成功~");
            IMKitUtils.callBackJS(jsonObj, "receiveMessage");
        }
    }

    /**
     * 语音消息，SDK格式转换
     *
     * @return msgObj 转换后，符合IM基座的格式
     */
    public static JSONObject dealTransformVoiceMsg(ECMessage msg) {
        // The cast expects a VOICE message and runs outside the try, so another body type throws
        // to the caller.
        ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) msg.getBody();
        JSONObject jsonObj = new JSONObject();
        // On a failure inside the try, the partly filled object is still returned; this method
        // never returns null.
        try {
            jsonObj.put("id", msg.getId());
            jsonObj.put("fileLength", voiceMsgBody.getLength());
            jsonObj.put("fileName", voiceMsgBody.getFileName());
            jsonObj.put("localPath", voiceMsgBody.getLocalUrl());
            jsonObj.put("url", voiceMsgBody.getRemoteUrl());
            jsonObj.put("fileExt", voiceMsgBody.getFileExt());
            jsonObj.put("voiceDur", voiceMsgBody.getDuration());
            // state, msgType and direction are enum ordinals, so JS sees positions in the SDK's
            // enum declarations.
            jsonObj.put("state", msg.getMsgStatus().ordinal());
            jsonObj.put("createTime", msg.getMsgTime());
            jsonObj.put("msgType", msg.getType().ordinal());
            jsonObj.put("msgId", msg.getMsgId());
            jsonObj.put("userData", msg.getUserData());
            jsonObj.put("sessionId", msg.getSessionId());
            // The sender comes from getForm.
            jsonObj.put("sender", msg.getForm());
            jsonObj.put("receiver", msg.getTo());
            jsonObj.put("direction", msg.getDirection().ordinal());
            // Fixed placeholder text for voice messages, as images and files have their own.
            jsonObj.put("text", "[语音]");
        } catch (Exception e) {
            Log.e(TAG, "SDK语音消息格式转换失败, e=" + e.getMessage());
        }
        return jsonObj;
    }

    /**
     * 文本消息，格式转换
     *
     * @return msgObj 转换后，符合IM基座的格式
     */
    public static JSONObject dealTransformTxtMsg(ECMessage msg) {
        ECTextMessageBody txtMsgBody = (ECTextMessageBody) msg.getBody();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", msg.getId());
            jsonObj.put("text", txtMsgBody.getMessage());
            jsonObj.put("sender", msg.getForm());
            jsonObj.put("receiver", msg.getTo());
            jsonObj.put("state", msg.getMsgStatus().ordinal());
            jsonObj.put("createTime", msg.getMsgTime());
            jsonObj.put("direction", msg.getDirection().ordinal());
            jsonObj.put("msgType", msg.getType().ordinal());
            jsonObj.put("msgId", msg.getMsgId());
            jsonObj.put("sessionId", msg.getSessionId());
            jsonObj.put("userData", msg.getUserData());
            // isAt is emitted only for text messages.
            jsonObj.put("isAt", txtMsgBody.isAt());
        } catch (JSONException e) {
            Log.e(TAG, "SDK文本消息格式转换失败, e=" + e.getMessage());
        }
        return jsonObj;
    }

    /**
     * 图片消息，SDK格式转换
     *
     * @return msgObj 转换后，符合IM基座的格式
     */
    public static JSONObject dealTransformImgMsg(ECMessage msg) {
        ECImageMessageBody imgMsgBody = (ECImageMessageBody) msg.getBody();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", msg.getId());
            jsonObj.put("sender", msg.getForm());
            jsonObj.put("receiver", msg.getTo());
            jsonObj.put("state", msg.getMsgStatus().ordinal());
            jsonObj.put("createTime", msg.getMsgTime());
            jsonObj.put("direction", msg.getDirection().ordinal());
            jsonObj.put("msgType", msg.getType().ordinal());
            jsonObj.put("msgId", msg.getMsgId());
            jsonObj.put("sessionId", msg.getSessionId());
            jsonObj.put("userData", msg.getUserData());

            // From here on, fields come from the image body rather than the message.
            jsonObj.put("height", imgMsgBody.getHeight());
            jsonObj.put("width", imgMsgBody.getWidth());
            jsonObj.put("length", imgMsgBody.getLength());
            jsonObj.put("fileExt", imgMsgBody.getFileExt());
            jsonObj.put("fileName", imgMsgBody.getFileName());
            jsonObj.put("localPath", imgMsgBody.getLocalUrl());
            jsonObj.put("text", "[图片]");
            jsonObj.put("url", imgMsgBody.getRemoteUrl());
            jsonObj.put("thumbnailFileUrl", imgMsgBody.getThumbnailFileUrl());
        } catch (JSONException e) {
            Log.e(TAG, "SDK图片消息格式转换失败, e=" + e.getMessage());
        }
        return jsonObj;
    }

    /**
     * 文件消息，SDK格式转换
     *
     * @return msgObj 转换后，符合IM基座的格式
     */
    private static JSONObject dealTransformFileMsg(ECMessage message) {
        ECFileMessageBody fileMsgBody = (ECFileMessageBody) message.getBody();
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("id", message.getId());
            msgObj.put("length", fileMsgBody.getLength());
            msgObj.put("fileExt", fileMsgBody.getFileExt());
            msgObj.put("fileName", fileMsgBody.getFileName());
            msgObj.put("localPath", fileMsgBody.getLocalUrl());
            msgObj.put("url", fileMsgBody.getRemoteUrl());

            msgObj.put("sessionId", message.getSessionId());
            msgObj.put("msgId", message.getMsgId());
            msgObj.put("sender", message.getForm());
            msgObj.put("receiver", message.getTo());
            msgObj.put("createTime", message.getMsgTime());
            msgObj.put("userData", message.getUserData());
            msgObj.put("msgType", message.getType().ordinal());
            msgObj.put("text", "[文件]");
            msgObj.put("state", message.getMsgStatus().ordinal());
            msgObj.put("direction", message.getDirection().ordinal());
        } catch (JSONException e) {
            Log.e(TAG, "SDK文件消息格式转换失败,e=" + e.getMessage());
        }
        return msgObj;
    }

    /**
     * Clears the static download map and the offline-sync flag; the chat manager and the instance
     * stay as they are.
     */
    public void destroy() {
        if (syncMessage != null) {
            syncMessage.clear();
        }
        isFirstSync = false;
    }

    /**
     * 点击输入框说话按钮 开始语音录制
     */
    public static void startVoiceRecording(final ECMessage message, final ECVoiceMessageBody voiceMsgBody, final CallbackContext callbackcontext) {
        // Stored before the manager check, so a later stop reads this message even if recording
        // never started.
        mPreMessage = message;
        ECChatManager manager = IMChattingHelper.getInstance().mChatManager;
        if (manager != null) {
            // JS is told of success before recording begins; with no manager, JS gets no reply and
            // only a log line.
            IMKitUtils.sendResultStateToJS(callbackcontext);
            manager.startVoiceRecording(voiceMsgBody, new ECChatManager.OnRecordTimeoutListener() {
                        @Override
                        public void onRecordingTimeOut(long duration) {
                            Log.i(TAG, "录音时长超过60秒，调用结束录音方法");
                            // A timeout ends the recording exactly as a manual stop with sending
                            // does, reusing the same callback.
                            stopVoiceRecording(true, callbackcontext);
                        }

                        @Override
                        public void onRecordingAmplitude(double amplitude) {
                        }
                    }
            );
        } else {
            Log.i(TAG, "ECChatManager为空~");
        }
    }

    /**
     * 点击输入框说话按钮 停止录制语音 isSendVoice:（true：停止录音后并发送 ；false：停止录音但不发送 ）
     */
    public static void stopVoiceRecording(final boolean isSendVoice, final CallbackContext callbackcontext) {
        // Needs a prior startVoiceRecording, since the body comes from the stored message.
        final ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) mPreMessage.getBody();
        // The outcome is handled in onRecordingComplete, once the SDK finishes writing the file.
        IMChattingHelper.getInstance().mChatManager.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {
            @Override
            public void onRecordingComplete() {
                File amrPathFile = new File(voiceMsgBody.getLocalUrl());
                if (isSendVoice) {
                    boolean isVoiceToShort = false;
                    if (amrPathFile.exists()) {
                        mVoiceRecodeTime = IMKitUtils.calculateVoiceTime(voiceMsgBody.getLocalUrl());
                        voiceMsgBody.setDuration(mVoiceRecodeTime);
                        // Multiplying by 1000 and comparing with MIX_TIME is the same as a duration
                        // below 1. For example, 0 gives 0 < 1000, which is too short; 1 gives
                        // 1000, which is sent.
                        if (mVoiceRecodeTime * 1000 < MIX_TIME) { // 录音时间小于1s判空为空
                            isVoiceToShort = true;
                        }
                    } else {
                        // A missing file counts as too short, just like a zero duration.
                        isVoiceToShort = true;
                    }
                    if (isVoiceToShort) {
                        Log.i(TAG, "录音文件小于1秒，停止发送");
                        amrPathFile.delete();// 删除过短时间语音
                        // The recording is rejected with code 170008 through the same callback.
                        IMKitUtils.sendFailedErrorCodeToJS(170008, callbackcontext);
                    } else {
                        // Only body fields and the start message's time are returned; nothing is
                        // sent to the server at this point.
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("fileLength", voiceMsgBody.getLength());
                            jsonObj.put("fileName", voiceMsgBody.getFileName());
                            jsonObj.put("localPath", voiceMsgBody.getLocalUrl());
                            jsonObj.put("url", voiceMsgBody.getRemoteUrl());
                            jsonObj.put("fileExt", voiceMsgBody.getFileExt());
                            jsonObj.put("voiceDur", voiceMsgBody.getDuration());
                            jsonObj.put("createTime", mPreMessage.getMsgTime());
                            IMKitUtils.sendJsonObjDataToJS(jsonObj, callbackcontext);
                        } catch (JSONException e) {
                            Log.i(TAG, "语音文件录制成功");
                        }
                    }
                } else {
                    // Discarding deletes the file and reports a plain success state.
                    amrPathFile.delete();// 不发送，删除录音文件
                    IMKitUtils.sendResultStateToJS(callbackcontext);
                }
            }
        });
    }

    /**
     * 在聊天界面，根据消息的发送状态，发送或重发语音文件~
     *
     * @param msgParams：消息参数 // sessionId String, userData String, localPath String, id String, voiceDur int
     * @param callbackcontext：callback
     */
    public static void sendVoiceMessage(JSONObject msgParams, CallbackContext callbackcontext) {
        // optString gives "" for missing keys. A missing or non-numeric id makes Long.parseLong
        // throw NumberFormatException, which the JSONException catch below does not handle.
        String sessionId = msgParams.optString("sessionId");
        String userData = msgParams.optString("userData");
        String localPath = msgParams.optString("localPath");
        long id = Long.parseLong(msgParams.optString("id"));
        int voiceDur = 0;
        try {
            // A missing or non-integer voiceDur throws JSONException, so nothing is sent and the
            // callback gets no reply.
            voiceDur = msgParams.getInt("voiceDur");
            ECVoiceMessageBody voiceMsgBody = new ECVoiceMessageBody(new File(localPath), 0);
            ECMessage message = ECMessage.createECMessage(ECMessage.Type.VOICE);
            voiceMsgBody.setDuration(voiceDur);
            message.setBody(voiceMsgBody);
            message.setMsgTime(System.currentTimeMillis());
            message.setDirection(ECMessage.Direction.SEND);
            // The caller's id is reused, so the result JSON carries the same local id JS sent in,
            // also when resending.
            message.setId(id);
            // Recipient and session are both set from sessionId.
            message.setTo(sessionId);
            message.setSessionId(sessionId);
            message.setUserData(userData);
            IMChattingHelper.getInstance().mChatManager.sendMessage(message, IMChattingHelper.getInstance().new ChatManagerListener(callbackcontext));
        } catch (JSONException e) {
            Log.i(TAG, "语音发送或重发失败");
        }
    }

    /**
     * 发送消息监听器
     */
    private class ChatManagerListener implements ECChatManager.OnSendMessageListener {
        /**
         * Each send gets its own listener, so every result goes back to the context of that send.
         */
        private final CallbackContext callbackcontext;

        ChatManagerListener(CallbackContext callbackcontext) {
            this.callbackcontext = callbackcontext;
        }

        @Override
        public void onSendMessageComplete(ECError error, ECMessage message) {
            // A null message gets no JS reply at all.
            if (null == message)
                return;
            // Code 200 means success and every other code means failure; both outcomes answer the
            // same callback, with different states.
            if (error.errorCode == 200) {
                Log.i(TAG, "发送消息成功回调 ");
                message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
                sendMsgCallBackToJS(message, callbackcontext);
            } else {
                Log.e(TAG, "发送消息失败回调, errorCode=" + error.errorCode);
                message.setMsgStatus(ECMessage.MessageStatus.FAILED);
                sendMsgCallBackToJS(message, callbackcontext);
            }
        }

        @Override
        public void onProgress(String msgId, int totalByte, int progressByte) {
            // Upload progress is only logged, never forwarded to JS.
            Log.i(TAG, "[IMChattingHelper - onProgress] msgId：" + msgId + " ,total：" + totalByte + " ,progress:" + progressByte);
        }
    }

    @Override
    public void onDownloadMessageComplete(ECError error, ECMessage message) {
        // Same success code as sending: 200 means the media is on disk at the local URL set
        // earlier.
        if (error.errorCode == 200) {
            Log.i(TAG, "附加消息下载成功回调");
            postDowloadMessageResult(message);
        } else {
            // The entry is removed first; retryDownload puts it back only when another attempt is
            // made, and returns if no entry exists.
            SyncMsgEntry entry = syncMessage.remove(message.getMsgId());
            retryDownload(entry);
        }
    }

    @Override
    public void onProgress(String msgId, int totalByte, int progressByte) {
    }

    /**
     * 下载附加消息返回是否成功
     *
     * @param message
     */
    private synchronized void postDowloadMessageResult(ECMessage message) {
        if (message == null) {
            return;
        }
        // Voice duration is recomputed from the downloaded file before conversion; images go to JS
        // as they are, and other types are ignored.
        if (message.getType() == ECMessage.Type.VOICE) {
            // 语音消息下载成功重新初始化时长
            ECVoiceMessageBody voice = (ECVoiceMessageBody) message.getBody();
            voice.setDuration(IMKitUtils.calculateVoiceTime(voice.getLocalUrl()));
            JSONObject jsonObj = dealTransformVoiceMsg(message);
            if (jsonObj != null) {
                Log.i(TAG, "语音消息下载成功");
                IMKitUtils.callBackJS(jsonObj, "receiveMessage");
            }
        } else if (message.getType() == ECMessage.Type.IMAGE) {
            JSONObject jsonObj = dealTransformImgMsg(message);
            if (jsonObj != null) {
                Log.i(TAG, "图片消息下载成功");
                IMKitUtils.callBackJS(jsonObj, "receiveMessage");
            }
        }
    }

    /**
     * 下载附件重试判断方法
     *
     * @param syncMsgEntry
     */
    private void retryDownload(SyncMsgEntry syncMsgEntry) {
        if (syncMsgEntry == null || syncMsgEntry.msg == null) {
            return;
        }
        // Example: an entry starts at 1. On the first failure 1 < 3, it becomes 2 and downloads
        // again; on the second it becomes 3 and downloads again; on the third, 3 >= 3 ends here.
        // That makes at most three downloads in all.
        if (syncMsgEntry.isRetryLimit()) {
            return;
        }
        syncMsgEntry.increase();
        if (mChatManager != null) {
            // A retry downloads the media again, as the first attempt does. The result comes back to
            // onDownloadMessageComplete on this same listener.
            mChatManager.downloadMediaMessage(syncMsgEntry.msg, this);
        }
        // The entry goes back into the map so the next failure can find it and count on from here.
        syncMessage.put(syncMsgEntry.msg.getMsgId(), syncMsgEntry);
    }

    /**
     * 下载重试实体类
     */
    public class SyncMsgEntry {
        /**
         * Starts at 1, which counts the first download.
         */
        private int retryCount = 1;
        boolean showNotice = false;
        boolean thumbnail = false;
        ECMessage msg;

        public SyncMsgEntry(boolean showNotice, boolean thumbnail, ECMessage msg) {
            this.showNotice = showNotice;
            this.msg = msg;
            this.thumbnail = thumbnail;
        }

        /**
         * 下载重试次数累加
         */
        public void increase() {
            retryCount += 1;
        }

        /**
         * 是否超过下载重试限制
         */
        public boolean isRetryLimit() {
            return retryCount >= 3;
        }
    }

}
