/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

/** Receives what the server pushes to the logged-in account (set with ECDevice.setOnChatReceiveListener). */
public interface OnChatReceiveListener {
    void OnReceivedMessage(ECMessage msg);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onReceiveDeskMessage(ECMessage msg);

    void onSoftVersion(String url, int code);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void onServicePersonVersion(int version);

    /** Number of messages that waited on the server while the account was offline. */
    void onOfflineMessageCount(int count);

    /** How many waiting messages to take: below 0 all of them, 0 none, otherwise the latest n. */
    int onGetOfflineMessage();

    void onReceiveOfflineMessage(List<ECMessage> msgs);

    void onReceiveOfflineMessageCompletion();
}
