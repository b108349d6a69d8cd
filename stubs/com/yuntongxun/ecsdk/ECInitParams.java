/* Stand-in for the Yuntongxun ECSDK (in-memory, see README). */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

/** Login parameters for ECDevice.login. */
public class ECInitParams {
    public enum LoginMode { FORCE_LOGIN }

    public enum LoginAuthType { PASSWORD_AUTH }

    String appKey, token, userid, pwd;
    LoginMode mode;
    LoginAuthType authType;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    /** Clears every field. */
    public void reset() {
        appKey = token = userid = pwd = null;
        mode = null;
        authType = null;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    /** Valid when app key, token, account and password are filled in and mode and auth type are set. */
    public boolean validate() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(userid)
                && !TextUtils.isEmpty(pwd) && mode != null && authType != null;
    }
}
