/*
 * Tests for user profiles. getUser and getUsers answer from a local cache once an account has been
 * fetched. fetchUserInfo goes to UserServer and sees server-side changes, and updateMyInfo changes
 * the logged-in profile. start() logs in, then seeds bob with every field and carol with only a
 * nick.
 */
package com.quavalia.mobileoffice.plugin.nim;

import com.netease.nimlib.sdk.uinfo.UserServer;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.quavalia.mobileoffice.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NimUserTest {
    private Page page;

    @Before
    public void start() throws Exception {
        page = new Page();
        assertTrue(page.nimLogin().ok());
        UserServer.putUser("bob", "Bob", "bob.png", GenderEnum.MALE, "{\"dept\":\"sales\"}");
        UserServer.putUser("carol", "Carol", null, null, null);
    }

    @Test
    public void getUserFetchesAnUnknownAccountThenAnswersFromTheCache() throws Exception {
        // The first call fetches bob. The second is answered with account, avatar, gender MALE as
        // 1 and custom as its raw string. An account the server does not know answers "{}".
        JSONObject fetched = new JSONObject(page.nim("getUser", "account", "bob").message());
        assertEquals("Bob", fetched.getString("nick"));
        JSONObject cached = new JSONObject(page.nim("getUser", "account", "bob").message());
        assertEquals("bob", cached.getString("account"));
        assertEquals("bob.png", cached.getString("avatar"));
        assertEquals(1, cached.getInt("gender"));
        assertEquals("{\"dept\":\"sales\"}", cached.getString("custom"));
        assertEquals("{}", page.nim("getUser", "account", "nobody").message());
    }

    @Test
    public void getUsersAnswersTheCachedOnesOrFetchesWhenOneIsMissing() throws Exception {
        // Only bob is cached, so asking for bob and carol must still return both; carol, stored
        // with no gender, reports 0.
        page.nim("getUser", "account", "bob");
        JSONArray users = new JSONArray(page.nim("getUsers", "accounts", new JSONArray().put("bob").put("carol")).message());
        assertEquals(2, users.length());
        assertEquals(0, users.getJSONObject(1).getInt("gender"));
        // Once both are cached, the server-side rename of bob is not seen by getUsers but is seen
        // by fetchUserInfo.
        UserServer.putUser("bob", "Robert", null, GenderEnum.MALE, null);
        users = new JSONArray(page.nim("getUsers", "accounts", new JSONArray().put("bob").put("carol")).message());
        assertEquals("Bob", users.getJSONObject(0).getString("nick"));
        users = new JSONArray(page.nim("fetchUserInfo", "accounts", new JSONArray().put("bob")).message());
        assertEquals("Robert", users.getJSONObject(0).getString("nick"));
    }

    @Test
    public void updateMyInfoShowsInGetUser() throws Exception {
        // custom goes in as a JSON object and comes back as a string that parses to the same
        // fields. Gender 2 is stored as given.
        JSONObject custom = new JSONObject().put("title", "lead").put("level", 3);
        assertTrue(page.nim("updateMyInfo", "nick", "Me", "avatar", "me.png", "gender", 2, "custom", custom).ok());
        JSONObject me = new JSONObject(page.nim("getUser", "account", "me").message());
        assertEquals("Me", me.getString("nick"));
        assertEquals("me.png", me.getString("avatar"));
        assertEquals(2, me.getInt("gender"));
        JSONObject stored = new JSONObject(me.getString("custom"));
        assertEquals("lead", stored.getString("title"));
        assertEquals(3, stored.getInt("level"));

        // Updating only nick keeps the earlier avatar, and gender 7 is refused with 414.
        assertTrue(page.nim("updateMyInfo", "nick", "Me2").ok());
        me = new JSONObject(page.nim("getUser", "account", "me").message());
        assertEquals("Me2", me.getString("nick"));
        assertEquals("me.png", me.getString("avatar"));
        assertEquals("414", page.nim("updateMyInfo", "gender", 7).message());
    }
}
