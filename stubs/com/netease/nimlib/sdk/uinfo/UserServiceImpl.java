/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** UserService over UserServer's profiles; my own profile is always in the cache. */
public class UserServiceImpl implements UserService {

    @Override
    public NimUserInfo getUserInfo(String account) {
        NimUserInfo u = UserServer.CACHE.get(account);
        if (u == null && account != null && account.equals(NimServer.account())) {
            u = UserServer.cache(UserServer.server(account));
        }
        return u;
    }

    @Override
    public List<NimUserInfo> getUserInfoList(List<String> accounts) {
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            NimUserInfo u = getUserInfo(a);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        // This stub reads UserServer's in-memory profiles during the call and leaves out unknown
        // accounts, where the NetEase SDK requests the profiles from its server over the network.
        List<NimUserInfo> list = new ArrayList<>();
        for (String a : accounts) {
            UserServer.User u = UserServer.SERVER.get(a);
            if (u != null) {
                list.add(UserServer.cache(u));
            }
        }
        return NimFuture.success(list);
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        String me = NimServer.account();
        if (me == null) {
            return NimFuture.failure(ResponseCode.RES_FORBIDDEN);
        }
        Object g = fields.get(UserInfoFieldEnum.GENDER);
        GenderEnum gender = g instanceof Number ? GenderEnum.of(((Number) g).intValue()) : null;
        if (g != null && gender == null) {
            return NimFuture.failure(ResponseCode.RES_EPARAM);
        }
        UserServer.User u = UserServer.server(me);
        if (fields.containsKey(UserInfoFieldEnum.Name)) {
            u.name = (String) fields.get(UserInfoFieldEnum.Name);
        }
        if (fields.containsKey(UserInfoFieldEnum.AVATAR)) {
            u.avatar = (String) fields.get(UserInfoFieldEnum.AVATAR);
        }
        if (gender != null) {
            u.gender = gender;
        }
        if (fields.containsKey(UserInfoFieldEnum.EXTEND)) {
            Object e = fields.get(UserInfoFieldEnum.EXTEND);
            u.extension = e instanceof Map ? new JSONObject((Map<?, ?>) e).toString() : e == null ? null : e.toString();
        }
        UserServer.cache(u);
        return NimFuture.success(null);
    }
}
