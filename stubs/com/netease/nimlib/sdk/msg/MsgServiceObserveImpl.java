/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimObservers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

public class MsgServiceObserveImpl implements MsgServiceObserve {
    public final NimObservers<List<IMMessage>> receive = new NimObservers<>();
    public final NimObservers<IMMessage> msgStatus = new NimObservers<>();
    public final NimObservers<RevokeMsgNotification> revoke = new NimObservers<>();
    public final NimObservers<List<RecentContact>> recentContact = new NimObservers<>();
    public final NimObservers<RecentContact> recentContactDeleted = new NimObservers<>();
    public final NimObservers<CustomNotification> customNotification = new NimObservers<>();
    public final NimObservers<List<MessageReceipt>> receipt = new NimObservers<>();

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receive.register(observer, register);
    }

    @Override
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        msgStatus.register(observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        revoke.register(observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recentContact.register(observer, register);
    }

    @Override
    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        recentContactDeleted.register(observer, register);
    }

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        customNotification.register(observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        receipt.register(observer, register);
    }
}
