package com.quavalia.mobileoffice.plugin.imManager;

/**
 * loginIM 的参数（Gson 按字段名解析 JS 传入的 JSON）
 */
public class IMKitLoginBean {

    // 应用 appKey
    private String app_key;

    // 应用 token
    private String app_token;

    // VoIP 账号
    private String voip_account;

    // VoIP 密码
    private String voip_password;

    // 用户昵称
    private String user_name;

    public String getApp_key() {
        return app_key;
    }

    public String getApp_token() {
        return app_token;
    }

    public String getVoip_account() {
        return voip_account;
    }

    public String getVoip_password() {
        return voip_password;
    }

    public String getUser_name() {
        return user_name;
    }
}
