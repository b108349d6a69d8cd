/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * The speaker is a device: a plain stand-in. start() reports onPrepared at once for an existing
 * file (onError for a missing one) and onCompletion when the main looper next runs; stop() before
 * that reports onInterrupt instead.
 */
public class AudioPlayer {
    private final String path;
    private final OnPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                playing = false;
                listener.onCompletion();
            }
        }
    };
    private boolean playing;

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start(int streamType) {
        if (path == null || !new File(path).isFile()) {
            listener.onError("no such file: " + path);
            return;
        }
        playing = true;
        listener.onPrepared();
        handler.post(end);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(end);
            listener.onInterrupt();
        }
    }
}
