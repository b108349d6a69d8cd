/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.List;

/** Login state of this client: any non-empty account with a non-empty token is accepted. */
public class AuthServiceImpl implements AuthService {
    public String account;
    public StatusCode status = StatusCode.UNLOGIN;
    /** Other devices logged in with this account. */
    public final List<OnlineClient> clients = new ArrayList<>();

    public void reset() {
        account = null;
        status = StatusCode.UNLOGIN;
        clients.clear();
    }

    /** Sets the status and tells the online-status observers when it changed. */
    public void setStatus(StatusCode code) {
        if (code != StatusCode.LOGINING && code != StatusCode.LOGINED) {
            account = null;
            clients.clear();
        }
        if (status != code) {
            status = code;
            observers().onlineStatus.fire(code);
        }
    }

    public static AuthServiceObserverImpl observers() {
        return (AuthServiceObserverImpl) NIMClient.getService(AuthServiceObserver.class);
    }

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
            setStatus(StatusCode.UNLOGIN);
            return NimFuture.failure(ResponseCode.RES_EUIDPASS);
        }
        if (!info.getAccount().equals(account)) {
            clients.clear();
        }
        account = info.getAccount();
        setStatus(StatusCode.LOGINING);
        setStatus(StatusCode.LOGINED);
        return NimFuture.success(info);
    }

    /** Quietly: the observers hear nothing of a logout asked for by the app. */
    @Override
    public void logout() {
        reset();
    }

    @Override
    public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
        if (!clients.remove(client)) {
            return NimFuture.failure(ResponseCode.RES_ENONEXIST);
        }
        observers().otherClients.fire(new ArrayList<>(clients));
        return NimFuture.success(null);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
