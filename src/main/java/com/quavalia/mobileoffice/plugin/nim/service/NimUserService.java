/*
 * Answers Cordova requests for user profiles using the NIM SDK's UserService. Lookups for one user
 * or a list try the local cache first and fall back to a server fetch. Every user is turned into
 * the same JSON shape by userToJson. updateMyInfo builds a field map from only the request keys
 * that are present and sends it to the server. Each result goes back through the given
 * CallbackContext, either with data or with an SDK response code.
 */
package com.quavalia.mobileoffice.plugin.nim.service;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息相关
 */
public class NimUserService {

    /**
     * Log tag for the LOG.e calls in userToJson and updateMyInfo.
     */
    private String TAG = "nim-NimUserService";


    /**
     * The user is answered with one object, from the cache or else fetched from the server (an
     * empty object for an account the server does not know).
     */
    public void getUserInfo(JSONObject params, final CallbackContext callbackContext) {
        String account=params.optString("account");
        NimUserInfo userInfo= NIMClient.getService(UserService.class).getUserInfo(account);
        if(userInfo != null){
            callbackContext.success(userToJson(userInfo));
        }else{
            List<String> accounts=new ArrayList<String>();
            accounts.add(account);
            // The single account is fetched as a one-item list. Only the first returned entry is
            // used.
            NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                @Override
                public void onResult(int code, List<NimUserInfo> nimUserInfos, Throwable throwable) {
                    if (code == ResponseCode.RES_SUCCESS) {
                        callbackContext.success(userToJson(nimUserInfos != null && nimUserInfos.size() > 0 ? nimUserInfos.get(0) : null));
                    } else {
                        // A failed fetch passes the SDK's response code to JS unchanged.
                        callbackContext.error(code);
                    }
                }
            });
        }
    }

    public void getUserInfoList(JSONObject params, CallbackContext callbackContext) {
        JSONArray accounts=params.optJSONArray("accounts");
        List<String> accountList=new ArrayList<String>();
        for(int i=0;i<accounts.length();i++){
            // Accounts are collected in request order, so a size check against the cached result
            // is possible.
            accountList.add(accounts.optString(i));
        }
        // This returns only cached users and may have fewer entries than were requested.
        List<NimUserInfo> userInfoList= NIMClient.getService(UserService.class).getUserInfoList(accountList);
        JSONArray users=new JSONArray();
        // The cache answers when it holds every account; otherwise all are fetched from the server.
        if(userInfoList != null && userInfoList.size()==accountList.size()){
            for (int i=0;i<userInfoList.size();i++){
                JSONObject user=userToJson(userInfoList.get(i));
                users.put(user);
            }
            callbackContext.success(users);
        }else{
            // A partial cache hit is thrown away, and all accounts are fetched again in one server
            // request.
            fetchUserInfo(accountList, callbackContext);
        }
    }

    public void fetchUserInfo(List<String> accounts,final CallbackContext callbackContext){
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> nimUserInfos, Throwable throwable) {
                if (code == ResponseCode.RES_SUCCESS) {
                    JSONArray users=new JSONArray();
                    // A successful fetch that returns null or no users still answers success, with
                    // an empty array.
                    if(nimUserInfos != null && nimUserInfos.size()>0){
                        for (int i=0;i<nimUserInfos.size();i++){
                            JSONObject user=userToJson(nimUserInfos.get(i));
                            users.put(user);
                        }
                    }
                    callbackContext.success(users);
                }else{
                    callbackContext.error(code);
                }
            }
        });
    }


    private JSONObject userToJson(NimUserInfo userInfo){
        JSONObject user=new JSONObject();
        // A null user gives an empty object, which is how a miss in getUserInfo reaches JS.
        if(userInfo!=null) {
            try {
                user.put("account", userInfo.getAccount());
                user.put("nick", userInfo.getName());
                user.put("avatar", userInfo.getAvatar());
                // A user with no gender set reports 0.
                user.put("gender",userInfo.getGenderEnum()!=null? userInfo.getGenderEnum().getValue().intValue():0);
                user.put("custom", userInfo.getExtension());
            } catch (JSONException e) {
                LOG.e(TAG, "userInfo:" + userInfo.toString(), e);
            }
        }
        return user;
    }


    /*
    *更新本人用户资料
    * */
    public void updateMyInfo(JSONObject params,final CallbackContext callbackContext){
        try {
            // Only keys present in params are added. An empty request sends an empty map to the
            // SDK.
            Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>();

            if(params.has("nick")){
                String name=params.optString("nick");
                fields.put(UserInfoFieldEnum.Name, name);
            }
            if(params.has("avatar")){
                String avatar=params.optString("avatar");
                fields.put(UserInfoFieldEnum.AVATAR, avatar);
            }
            if(params.has("gender")){
                // optInt gives 0 when "gender" is not a number.
                int gender=params.optInt("gender");
                fields.put(UserInfoFieldEnum.GENDER, gender);
            }
            if(params.has("custom")){
                // getJSONObject throws when "custom" is not an object. The catch below then logs
                // and answers the SDK's exception code.
                JSONObject custom=params.getJSONObject("custom");
                Map<String,Object> data=new HashMap<String,Object>();
                Iterator keys=custom.keys();
                while (keys.hasNext()){
                    String key = (String)keys.next();
                    // opt keeps each value's JSON type instead of turning it into text, unlike the
                    // extension update in the message service.
                    data.put(key,custom.opt(key));
                }
                fields.put(UserInfoFieldEnum.EXTEND, data);
            }
            NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(new RequestCallbackWrapper<Void>() {
                @Override
                public void onResult(int code, Void aVoid, Throwable throwable) {
                    if (code == ResponseCode.RES_SUCCESS) {
                        callbackContext.success();
                    }
                    else {
                        callbackContext.error(code);
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while the field map is built are logged and answered with
            // RES_EXCEPTION, so JS still gets a reply.
            LOG.e(TAG, "更新本人用户资料出错", e);
            callbackContext.error(ResponseCode.RES_EXCEPTION);
        }
    }
}
