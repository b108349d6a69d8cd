/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk.im;

/** Image body: a file body with a thumbnail url and the image size. */
public class ECImageMessageBody extends ECFileMessageBody {
    private String thumbnailFileUrl;
    private int width, height;

    public String getThumbnailFileUrl() {
        return thumbnailFileUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Set by the server side when the image is stored. */
    public void setThumbnailFileUrl(String thumbnailFileUrl) {
        this.thumbnailFileUrl = thumbnailFileUrl;
    }

    /** Set by the server side when the image is stored. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
