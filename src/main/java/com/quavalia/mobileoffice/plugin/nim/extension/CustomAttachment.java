package com.quavalia.mobileoffice.plugin.nim.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Attachment of a custom message: filled from the JSON object CustomAttachParser parsed, and
 * written back as JSON text.
 */
public abstract class CustomAttachment implements MsgAttachment {

    public abstract void fromJson(JSONObject data);

    @Override
    public abstract String toJson(boolean send);
}
