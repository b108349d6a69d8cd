/* Stand-in for the NetEase IM SDK (in-memory, see README). */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;
import java.util.Map;

/** User profiles: a local cache, filled by fetchUserInfo from UserServer. */
public interface UserService {
    /** The cached profile, or null. */
    NimUserInfo getUserInfo(String account);

    /** The cached profiles among these accounts. */
    List<NimUserInfo> getUserInfoList(List<String> accounts);

    /** The server's profiles of these accounts (unknown ones left out), now cached. */
    InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts);

    /** Changes my own profile. */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);
}
