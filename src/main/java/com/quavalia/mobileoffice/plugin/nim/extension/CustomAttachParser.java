/*
 * Turns an attachment JSON string into a DefaultCustomAttachment through fastjson, and turns a
 * JSON object back into a string for sending.
 */
package com.quavalia.mobileoffice.plugin.nim.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.apache.cordova.LOG;

public class CustomAttachParser implements MsgAttachmentParser {

    private static String TAG = "CustomAttachParser";

	@Override
	public MsgAttachment parse(String json) {
		CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            attachment = new DefaultCustomAttachment();

            if (attachment != null) {
                attachment.fromJson(object);
            }
        } catch (Exception e) {
            // After a failure the return is null if parsing threw, or a partly filled attachment
            // if fromJson threw.
            LOG.e(TAG,"parse cumtome attach: "+json, e);
        }

        return attachment;
	}

	public static String packData(JSONObject data) {
        JSONObject object = new JSONObject();

        // A null argument yields the string of an empty object, "{}".
        if(data != null) {
        	object = data;
        }

        return object.toJSONString();
    }

}
