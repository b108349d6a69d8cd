package com.quavalia.mobileoffice;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric 4.18.1 decodes no image from a file descriptor with a length (the API 35 call that
 * MediaStore's insertImage makes): decode the file through its stream decoder instead
 * (robolectric.properties).
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[8192], animated, source);
    }
}
