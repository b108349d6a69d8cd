package com.quavalia.mobileoffice.plugin.nim.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * Keeps the whole JSON object, so toJson gives back what fromJson received ("{}" for null).
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private JSONObject data;

    @Override
    public void fromJson(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(data);
    }
}
