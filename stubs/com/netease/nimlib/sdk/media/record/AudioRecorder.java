/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The microphone is a device: a plain stand-in. Recording creates the file (a bare AMR header)
 * under the SDK storage root's "audio" folder; the length is the time between start and end on
 * SystemClock.elapsedRealtime(), and after maxDuration seconds (a main-looper timer) the callback
 * hears onRecordReachedMaxTime(maxDuration * 1000).
 */
public class AudioRecorder {
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimer = new Runnable() {
        @Override
        public void run() {
            if (file != null) {
                callback.onRecordReachedMaxTime(maxDuration * 1000);
            }
        }
    };
    private File file;
    private long start;

    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
    }

    public boolean isRecording() {
        return file != null;
    }

    public void startRecord() {
        if (file != null) {
            return;
        }
        callback.onRecordReady();
        File f = new File(NIMClient.storageRoot() + "/audio", UUID.randomUUID() + "." + recordType.name().toLowerCase());
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
        } catch (IOException e) {
            callback.onRecordFail();
            return;
        }
        file = f;
        start = SystemClock.elapsedRealtime();
        if (maxDuration > 0) {
            handler.postDelayed(maxTimer, maxDuration * 1000L);
        }
        callback.onRecordStart(f, recordType);
    }

    /**
     * The device stops a moment later, on the main looper: with cancel the file is deleted and
     * onRecordCancel follows; else onRecordSuccess with the length up to this call.
     */
    public void completeRecord(final boolean cancel) {
        final int duration = (int) (SystemClock.elapsedRealtime() - start);
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleEndRecord(!cancel, duration);
            }
        });
    }

    public void handleEndRecord(boolean success, int duration) {
        File f = file;
        if (f == null) {
            return;
        }
        file = null;
        handler.removeCallbacks(maxTimer);
        if (!success) {
            f.delete();
            callback.onRecordCancel();
        } else if (f.isFile()) {
            callback.onRecordSuccess(f, duration, recordType);
        } else {
            callback.onRecordFail();
        }
    }

    /** Drops a recording in progress without telling the callback. */
    public void destroyAudioRecorder() {
        handler.removeCallbacks(maxTimer);
        if (file != null) {
            file.delete();
            file = null;
        }
    }
}
