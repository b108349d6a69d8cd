/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

/** Audio settings of calls and meetings: loudspeaker on or off, microphone muted or not. */
public class ECVoIPSetupManager {
    boolean loudSpeaker, mute;

    ECVoIPSetupManager() {
    }

    public void enableLoudSpeaker(boolean enable) {
        loudSpeaker = enable;
    }

    public boolean getLoudSpeakerStatus() {
        return loudSpeaker;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getMuteStatus() {
        return mute;
    }
}
