/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A file sent with a message. "Uploading" keeps the sender's file as the server copy (url is its
 * file: URI); a receiver has no local path until downloadAttachment copies that copy to
 * getPathForSave().
 */
public class FileAttachment implements MsgAttachment {
    private String path;
    private String url;
    private final long size;
    private final String fileName;
    private final String extension;

    public FileAttachment(File file, String displayName) {
        path = file.getPath();
        size = file.length();
        fileName = displayName == null || displayName.isEmpty() ? file.getName() : displayName;
        String name = file.getName();
        extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    /** Where the downloaded copy goes (the local file itself while not uploaded). */
    public String getPathForSave() {
        if (url == null) {
            return path;
        }
        return NIMClient.storageRoot() + "/file/" + Integer.toHexString(url.hashCode())
                + (extension.isEmpty() ? "" : "." + extension);
    }

    /** Stand-in: keeps the local file as the server copy; false when there is no such file. */
    public boolean upload() {
        if (url == null) {
            if (path == null || !new File(path).isFile()) {
                return false;
            }
            url = new File(path).toURI().toString();
        }
        return true;
    }

    /** Stand-in: as a receiver gets it: uploaded, not downloaded yet. */
    public boolean deliver() {
        if (!upload()) {
            return false;
        }
        path = null;
        return true;
    }

    /** Stand-in: copies the server copy to getPathForSave(), which becomes the path. */
    public boolean download() {
        try {
            File target = new File(getPathForSave());
            target.getParentFile().mkdirs();
            Files.copy(new File(URI.create(url)).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            path = target.getPath();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected JSONObject json(boolean send) {
        JSONObject json = new JSONObject();
        json.put("name", fileName);
        json.put("size", size);
        json.put("ext", extension);
        json.put("url", url);
        if (!send) {
            json.put("path", path);
        }
        return json;
    }

    @Override
    public String toJson(boolean send) {
        return json(send).toJSONString();
    }
}
