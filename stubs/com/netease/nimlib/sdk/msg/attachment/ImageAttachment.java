/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class ImageAttachment extends FileAttachment {
    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
    }

    /** No thumbnails are made here: the thumbnail is the image itself. */
    public String getThumbPath() {
        return getPath();
    }
}
