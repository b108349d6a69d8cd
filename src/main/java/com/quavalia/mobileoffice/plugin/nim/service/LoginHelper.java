/*
 * Signs the app into the NIM SDK and tracks the resulting session. doLogin first runs afterLogout,
 * which clears the cached account and login time in NimCache and unregisters the chat, NIM and
 * team observers. It then logs in with the account, token and appKey from the JSON parameters. On
 * success it caches the account and login time, re-registers the observers through doRegister,
 * stores the credentials in SharedPreferences and reports the response code to the Cordova
 * callback. doLogout undoes this by logging out and then running afterLogout.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quavalia.mobileoffice.plugin.nim.util.IMKitUtils;
import com.quavalia.mobileoffice.plugin.nim.util.NimCache;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;

import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    private static String TAG = "nim-LoginHelper";
    private static String fileName ="com.quavalia.mobileoffice";
    public void doLogin(JSONObject loginParams, final CallbackContext callbackContext){
        // optString yields an empty string for a missing key, so absent fields reach LoginInfo as
        // empty strings rather than null.
        String appKey = loginParams.optString("appKey");
        final String account = loginParams.optString("account");
        String token = loginParams.optString("token");

        final LoginInfo info = new LoginInfo(account,token,appKey);
        afterLogout();
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(new RequestCallbackWrapper() {

                    @Override
                    public void onResult(int i, Object user, Throwable throwable) {
                        // Only RES_SUCCESS counts as a login; any other code is sent to the page
                        // as the error value.
                        if (i == ResponseCode.RES_SUCCESS) {
                            NimCache.setAccount(account);
                            //应该属于登录时执行
                            NimCache.setLoginTime(new Date().getTime());
                            doRegister();
                            setLoginInfo(info);
                            callbackContext.success(i);
                        } else {
                            callbackContext.error(i);
                        }
                    }
                });
    }

    /**
     * Stores this login's account and token. When none were stored before, new-message
     * notification is also switched on.
     */
    public void setLoginInfo(LoginInfo loginInfo) {
        SharedPreferences sp = IMKitUtils.getShared();
        // The earlier values are read before they are overwritten, because the first-login check
        // below depends on them.
        String account = sp.getString("account", null);
        String token = sp.getString("token", null);
        SharedPreferences.Editor editor = IMKitUtils.getShared().edit();
        editor.putString("account", loginInfo.getAccount());
        editor.putString("token", loginInfo.getToken());
        editor.commit();
        // Both empty means no credentials were stored before, so this is treated as a first login
        // and notification is switched on, with no callback context to answer.
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(token)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("isNotify", true);
                new SessionService().setNewMsgNotifyState(obj, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static LoginInfo getLoginInfo() {
        SharedPreferences sp = IMKitUtils.getShared();
        String account = sp.getString("account", null);
        String token = sp.getString("token", null);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            // The rebuilt LoginInfo carries no appKey, only the stored account and token.
            return new LoginInfo(account, token);
        } else {
            return null;
        }
    }
    public void doLogout(){
        NIMClient.getService(AuthService.class).logout();
        // Local cleanup runs right after the logout request is issued, without waiting for any
        // result from the SDK.
        afterLogout();
    }
    public void doRegister(){
        ServiceProvider.getObserverServiceInstance().registerChatObserver(true);
        ServiceProvider.getObserverServiceInstance().registerNimObserve(true);
        ServiceProvider.getObserverServiceInstance().registerTeamObserver(true);
    }
    public void afterLogout(){
        NimCache.setAccount(null);
        NimCache.setLoginTime(0L);
        ServiceProvider.getObserverServiceInstance().registerChatObserver(false);
        ServiceProvider.getObserverServiceInstance().registerNimObserve(false);
        ServiceProvider.getObserverServiceInstance().registerTeamObserver(false);
    }
    public void getOnlineStatus(JSONObject params, CallbackContext callbackContext){
        StatusCode statusCode = NIMClient.getStatus();
        // The caller receives the numeric value of the SDK's current StatusCode, not its name.
        callbackContext.success(statusCode.getValue());
    }
    public void kickOtherOut( OnlineClient client){
        // The outcome is only written to the log; nothing is reported back to a caller.
        NIMClient.getService(AuthService.class).kickOtherClient(client).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LOG.i(TAG,"踢出其他端成功");
            }

            @Override
            public void onFailed(int i) {
                LOG.i(TAG,"踢出其他端失败");
            }

            @Override
            public void onException(Throwable throwable) {
                LOG.i(TAG,"踢出其他端错误");
            }
        });
    }
}
