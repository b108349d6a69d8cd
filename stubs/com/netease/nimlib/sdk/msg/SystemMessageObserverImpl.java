/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimObservers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

/**
 * Both lists are public fields, so SystemMessageServiceImpl fires them in-process; no server
 * pushes events here.
 */
public class SystemMessageObserverImpl implements SystemMessageObserver {
    public final NimObservers<SystemMessage> receive = new NimObservers<>();
    public final NimObservers<Integer> unreadCount = new NimObservers<>();

    @Override
    public void observeReceiveSystemMsg(Observer<SystemMessage> observer, boolean register) {
        receive.register(observer, register);
    }

    @Override
    public void observeUnreadCountChange(Observer<Integer> observer, boolean register) {
        unreadCount.register(observer, register);
    }
}
