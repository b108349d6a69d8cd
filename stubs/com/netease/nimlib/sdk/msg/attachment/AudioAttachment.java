/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class AudioAttachment extends FileAttachment {
    private final long duration;

    /** duration in milliseconds. */
    public AudioAttachment(File file, long duration) {
        super(file, file.getName());
        this.duration = duration;
    }

    @Override
    public String toJson(boolean send) {
        return json(send).fluentPut("dur", duration).toJSONString();
    }
}
