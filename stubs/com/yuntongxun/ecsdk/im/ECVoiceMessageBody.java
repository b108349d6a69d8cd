/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im;

import java.io.File;

/** Voice body: an amr file and its duration in seconds. */
public class ECVoiceMessageBody extends ECFileMessageBody {
    private int duration;

    public ECVoiceMessageBody(File file, int duration) {
        String name = file.getName();
        setLocalUrl(file.getAbsolutePath());
        setFileName(name);
        setFileExt(name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1));
        setLength(file.length());
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
