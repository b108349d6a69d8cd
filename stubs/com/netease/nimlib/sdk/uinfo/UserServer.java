/* Stand-in for the NetEase IM SDK: server side, not an SDK member (in-memory, see README). */
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.HashMap;
import java.util.Map;

/** The profiles the servers hold, and the client's local cache of them. */
public final class UserServer {
    static final Map<String, User> SERVER = new HashMap<>();
    static final Map<String, User> CACHE = new HashMap<>();

    private UserServer() {
    }

    /** Forgets every profile and empties the local cache. */
    public static void reset() {
        SERVER.clear();
        CACHE.clear();
    }

    /** Sets an account's profile on the server; the client sees it after fetchUserInfo. */
    public static NimUserInfo putUser(String account, String name, String avatar, GenderEnum gender, String extension) {
        User u = server(account);
        u.name = name;
        u.avatar = avatar;
        u.gender = gender;
        u.extension = extension;
        return u;
    }

    /** The server's profile of this account, or null. */
    public static NimUserInfo user(String account) {
        return SERVER.get(account);
    }

    static User server(String account) {
        User u = SERVER.get(account);
        if (u == null) {
            u = new User(account);
            SERVER.put(account, u);
        }
        return u;
    }

    /** Copies the server's profile into the local cache. */
    static User cache(User u) {
        User c = new User(u.account);
        c.name = u.name;
        c.avatar = u.avatar;
        c.gender = u.gender;
        c.extension = u.extension;
        CACHE.put(u.account, c);
        return c;
    }

    static final class User implements NimUserInfo {
        final String account;
        String name, avatar, extension;
        GenderEnum gender;

        User(String account) {
            this.account = account;
        }

        public String getAccount() { return account; }
        public String getName() { return name; }
        public String getAvatar() { return avatar; }
        public GenderEnum getGenderEnum() { return gender; }
        public String getExtension() { return extension; }
    }
}
