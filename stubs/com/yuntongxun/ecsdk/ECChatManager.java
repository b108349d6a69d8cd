/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Sends messages, downloads their files and records voice (the microphone stand-in). */
public class ECChatManager {
    public interface OnSetPersonInfoListener {
        void onSetPersonInfoComplete(ECError error, int version);
    }

    public interface OnSendMessageListener {
        void onSendMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDownloadMessageListener {
        void onDownloadMessageComplete(ECError error, ECMessage message);

        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnRecordTimeoutListener {
        /** The recording reached its 60 s limit and was stopped; duration in milliseconds. */
        void onRecordingTimeOut(long duration);

        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        void onRecordingComplete();
    }

    /** Recordings are AMR-NB 4.75 kbit/s: a file header, then one 13-byte frame per 20 ms. */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private static final int FRAME_BYTES = 13, FRAME_MS = 20;
    private static final long MAX_RECORD_MS = 60000;

    private File recFile;
    private ECVoiceMessageBody recBody;
    private OnRecordTimeoutListener recListener;
    private long recStart;
    private Handler recTimer;
    private final Runnable recTimeout = new Runnable() {
        @Override
        public void run() {
            OnRecordTimeoutListener listener = recListener;
            long duration = finishRecording();
            if (listener != null) {
                listener.onRecordingTimeOut(duration);
            }
        }
    };

    ECChatManager() {
    }

    /**
     * Sends through the server: the message gets its msgId and sender, files are uploaded (progress
     * is reported), and the listener later hears SUCCESS or FAILED with the reason, on the main thread.
     */
    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        msg.msgId = ECServer.nextId("msg");
        msg.form = ECDevice.account;
        msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
        if (msg.getSessionId() == null) {
            msg.setSessionId(msg.getTo());
        }
        final ECError error = ECServer.accept(msg, listener);
        msg.setMsgStatus(error.errorCode == ECServer.OK ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSendMessageComplete(error, msg));
        }
    }

    /** Copies the server's file of the message to the body's local url. */
    public void downloadMediaMessage(ECMessage msg, OnDownloadMessageListener listener) {
        ECMessageBody body = msg.getBody();
        download(msg, body instanceof ECFileMessageBody ? ((ECFileMessageBody) body).getRemoteUrl() : null, listener);
    }

    /** Copies the server's thumbnail of an image (of any other file: the file) to the local url. */
    public void downloadThumbnailMessage(ECMessage msg, OnDownloadMessageListener listener) {
        ECMessageBody body = msg.getBody();
        if (body instanceof ECImageMessageBody) {
            download(msg, ((ECImageMessageBody) body).getThumbnailFileUrl(), listener);
        } else {
            downloadMediaMessage(msg, listener);
        }
    }

    private void download(ECMessage msg, String url, OnDownloadMessageListener listener) {
        File src = url == null ? null : ECServer.files.get(url);
        ECError error;
        if (ECDevice.account == null) {
            error = ECServer.notLoggedIn();
        } else if (src == null || !src.isFile()) {
            error = ECServer.error(ECServer.ERR_NOT_FOUND, "no file on the server for " + url);
        } else if (((ECFileMessageBody) msg.getBody()).getLocalUrl() == null) {
            error = ECServer.error(ECServer.ERR_PARAMS, "no local url");
        } else {
            File dst = new File(((ECFileMessageBody) msg.getBody()).getLocalUrl());
            try {
                if (dst.getParentFile() != null) {
                    dst.getParentFile().mkdirs();
                }
                Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onProgress(msg.getMsgId(), (int) dst.length(), (int) dst.length());
                error = ECServer.ok();
            } catch (IOException e) {
                error = ECServer.error(ECServer.ERR_NOT_FOUND, "download failed: " + e.getMessage());
            }
        }
        listener.onDownloadMessageComplete(error, msg);
    }

    /**
     * Starts recording into the body's local file (created at once with the AMR header). The
     * recording stops by itself after 60 s and reports onRecordingTimeOut.
     */
    public void startVoiceRecording(ECVoiceMessageBody body, OnRecordTimeoutListener listener) {
        finishRecording();
        File file = new File(body.getLocalUrl());
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AMR_HEADER);
        } catch (IOException e) {
            Log.e("ECChatManager", "cannot record to " + file + ": " + e.getMessage());
            return;
        }
        recFile = file;
        recBody = body;
        recListener = listener;
        recStart = SystemClock.uptimeMillis();
        recTimer = new Handler(Looper.getMainLooper());
        recTimer.postDelayed(recTimeout, MAX_RECORD_MS);
        if (listener != null) {
            // The stand-in microphone hears silence.
            listener.onRecordingAmplitude(0);
        }
    }

    /** Stops the recording (if any) and reports completion. */
    public void stopVoiceRecording(OnStopVoiceRecordingListener listener) {
        finishRecording();
        if (listener != null) {
            listener.onRecordingComplete();
        }
    }

    /** Writes the frames of the elapsed time, sets the body's length and duration; returns the ms recorded. */
    long finishRecording() {
        if (recFile == null) {
            return 0;
        }
        recTimer.removeCallbacks(recTimeout);
        long ms = Math.min(SystemClock.uptimeMillis() - recStart, MAX_RECORD_MS);
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = 0x04; // frame header: mode 4.75 kbit/s, quality bit set
        try (FileOutputStream out = new FileOutputStream(recFile, true)) {
            for (long i = 0; i < ms / FRAME_MS; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            Log.e("ECChatManager", "recording not written: " + e.getMessage());
        }
        recBody.setLength(recFile.length());
        recBody.setDuration((int) ((ms + 999) / 1000));
        recFile = null;
        recBody = null;
        recListener = null;
        return ms;
    }
}
