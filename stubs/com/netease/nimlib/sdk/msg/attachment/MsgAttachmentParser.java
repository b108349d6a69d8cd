/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg.attachment;

/** Turns the JSON of a received custom message into its attachment. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
