package com.quavalia.mobileoffice.plugin.nim;

import com.netease.nimlib.sdk.uinfo.UserServer;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.quavalia.mobileoffice.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NimUserTest {
    private Page page;

    private Page.Callback call(String function, Object... keyValues) throws Exception {
        JSONObject params = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return page.call("NeteaseIMPlugin", "imMethod", function, params);
    }

    private void login() throws Exception {
        page = new Page();
        assertTrue(call("loginNIM", "appKey", "k", "account", "me", "token", "t").ok());
        UserServer.putUser("bob", "Bob", "bob.png", GenderEnum.MALE, "{\"dept\":\"sales\"}");
        UserServer.putUser("carol", "Carol", null, null, null);
    }

    @Test
    public void getUserFetchesAnUnknownAccountThenAnswersFromTheCache() throws Exception {
        login();
        JSONArray fetched = new JSONArray(call("getUser", "account", "bob").message());
        assertEquals("Bob", fetched.getJSONObject(0).getString("nick"));
        JSONObject cached = new JSONObject(call("getUser", "account", "bob").message());
        assertEquals("bob", cached.getString("account"));
        assertEquals("bob.png", cached.getString("avatar"));
        assertEquals(1, cached.getInt("gender"));
        assertEquals("{\"dept\":\"sales\"}", cached.getString("custom"));
        assertEquals("[]", call("getUser", "account", "nobody").message());
    }

    @Test
    public void getUsersAnswersTheCachedOnesOrFetchesWhenNoneIs() throws Exception {
        login();
        JSONArray users = new JSONArray(call("getUsers", "accounts", new JSONArray().put("bob").put("carol")).message());
        assertEquals(2, users.length());
        assertEquals(0, users.getJSONObject(1).getInt("gender"));
        call("getUser", "account", "bob");
        UserServer.putUser("bob", "Robert", null, GenderEnum.MALE, null);
        users = new JSONArray(call("getUsers", "accounts", new JSONArray().put("bob").put("dave")).message());
        assertEquals(1, users.length());
        assertEquals("Bob", users.getJSONObject(0).getString("nick"));
        users = new JSONArray(call("fetchUserInfo", "accounts", new JSONArray().put("bob")).message());
        assertEquals("Robert", users.getJSONObject(0).getString("nick"));
    }

    @Test
    public void updateMyInfoShowsInGetUser() throws Exception {
        login();
        JSONObject custom = new JSONObject().put("title", "lead").put("level", 3);
        assertTrue(call("updateMyInfo", "nick", "Me", "avatar", "me.png", "gender", 2, "custom", custom).ok());
        JSONObject me = new JSONObject(call("getUser", "account", "me").message());
        assertEquals("Me", me.getString("nick"));
        assertEquals("me.png", me.getString("avatar"));
        assertEquals(2, me.getInt("gender"));
        JSONObject stored = new JSONObject(me.getString("custom"));
        assertEquals("lead", stored.getString("title"));
        assertEquals(3, stored.getInt("level"));

        assertTrue(call("updateMyInfo", "nick", "Me2").ok());
        me = new JSONObject(call("getUser", "account", "me").message());
        assertEquals("Me2", me.getString("nick"));
        assertEquals("me.png", me.getString("avatar"));
        assertEquals("414", call("updateMyInfo", "gender", 7).message());
    }
}
