/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimObservers;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.List;

public class AuthServiceObserverImpl implements AuthServiceObserver {
    public final NimObservers<StatusCode> onlineStatus = new NimObservers<>();
    public final NimObservers<List<OnlineClient>> otherClients = new NimObservers<>();
    public final NimObservers<LoginSyncStatus> loginSync = new NimObservers<>();

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        onlineStatus.register(observer, register);
    }

    @Override
    public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
        otherClients.register(observer, register);
    }

    @Override
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        loginSync.register(observer, register);
    }
}
