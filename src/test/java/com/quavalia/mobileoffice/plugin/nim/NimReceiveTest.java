/*
 * Tests for what NimServer pushes after login. Each test makes NimServer deliver a message or
 * event, then reads the last JavaScript call the page recorded under the matching function name
 * and parses its argument. start() logs in before every test but, unlike the other test classes,
 * does not check the result. lastJs() relies on the recorded call ending in a parenthesised
 * argument.
 */
package com.quavalia.mobileoffice.plugin.nim;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserServer;
import com.quavalia.mobileoffice.Page;
import com.quavalia.mobileoffice.R;
import com.quavalia.mobileoffice.plugin.nim.util.NimCache;
import com.quavalia.mobileoffice.util.WindowUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: what the servers push reaches the page through the observers registered at login. */
@RunWith(RobolectricTestRunner.class)
public class NimReceiveTest {
    private Page page;

    @Before
    public void start() throws Exception {
        page = new Page();
        // The login result is not asserted here, so a failed login shows up later as missing page
        // calls.
        page.nimLogin();
    }

    /**
     * Delivers a peer-to-peer message from account "bob" in bob's session. It returns the
     * IMMessage so a test can match its uuid against what the page received.
     */
    private static IMMessage fromBob(MsgTypeEnum type, String content, MsgAttachment attach) {
        return NimServer.receive("bob", SessionTypeEnum.P2P, "bob", type, content, attach);
    }

    /**
     * Returns the text between the first '(' and the last ')' of the latest call for the event.
     * For example, a call ending "(X)" gives X. If the event was never called, get(-1) throws.
     */
    private String lastJs(String event) {
        List<String> calls = page.jsCalls(event);
        String url = calls.get(calls.size() - 1);
        return url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
    }

    @Test
    public void textReachesThePage() throws Exception {
        // The page sees the same uuid and text, flow "in" and the sending account.
        IMMessage m = fromBob(MsgTypeEnum.text, "hi", null);
        JSONObject msg = new JSONObject(lastJs("receiveMessage"));
        assertEquals(m.getUuid(), msg.getString("uuid"));
        assertEquals("hi", msg.getString("text"));
        assertEquals("in", msg.getString("flow"));
        assertEquals("bob", msg.getString("fromAccount"));
    }

    @Test
    public void imageIsDownloadedAndCopiedBeforeItIsReported() throws Exception {
        // The file is delivered as an image attachment. Exactly one receiveMessage call is
        // expected, and it comes with attachStatus 1, a byte-identical copy under kyee/imImage on
        // external storage, and that copy's path in the message's localPath extension.
        File src = new File(page.activity.getCacheDir(), "photo.jpg");
        Files.write(src.toPath(), "jpeg bytes".getBytes("UTF-8"));
        IMMessage m = NimServer.receiveFile("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.image, src);
        assertEquals(1, page.jsCalls("receiveMessage").size());
        JSONObject msg = new JSONObject(lastJs("receiveMessage"));
        assertEquals(m.getUuid(), msg.getString("uuid"));
        assertEquals(1, msg.getInt("attachStatus"));
        File copy = new File(Environment.getExternalStorageDirectory(), "kyee/imImage/photo.jpg");
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), m.getLocalExtension().get("localPath"));
    }

    @Test
    public void imageWhoseDownloadFailsStillReachesThePage() throws Exception {
        File src = new File(page.activity.getCacheDir(), "photo.jpg");
        Files.write(src.toPath(), "jpeg bytes".getBytes("UTF-8"));
        // A plain file named "file" under the storage root blocks the download directory. The
        // message must still be reported exactly once, with its uuid.
        File downloads = new File(NIMClient.storageRoot(), "file");
        downloads.getParentFile().mkdirs();
        assertTrue(downloads.createNewFile()); // a plain file where downloads go: the download fails
        IMMessage m = NimServer.receiveFile("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.image, src);
        assertEquals(1, page.jsCalls("receiveMessage").size());
        assertEquals(m.getUuid(), new JSONObject(lastJs("receiveMessage")).getString("uuid"));
    }

    @Test
    public void floatingWindowShowsSenderAndTextWhileInTheBackground() throws Exception {
        // Bob is fetched first so his nick "Bob" is cached. pause() then puts the activity in the
        // background before the message arrives.
        UserServer.putUser("bob", "Bob", null, null, null);
        page.nim("fetchUserInfo", new JSONObject().put("accounts", new JSONArray().put("bob")));
        page.controller.pause();
        fromBob(MsgTypeEnum.text, "are you there", null);
        // WindowUtil keeps the shown view in a private static field named view, which reflection
        // reads here. A null value means no window is up.
        Field shown = WindowUtil.class.getDeclaredField("view");
        shown.setAccessible(true);
        View view = (View) shown.get(null);
        assertEquals("Bob", ((TextView) view.findViewById(R.id.person)).getText().toString());
        assertEquals("are you there", ((TextView) view.findViewById(R.id.messge)).getText().toString());
        // Left untouched, it is taken down after three seconds by the main thread, not the timer's.
        Thread.sleep(3500);
        // After 3.5 s the removal is only queued, so the view is still set. Idling the main looper
        // runs the removal and clears the field.
        assertEquals(view, shown.get(null));
        ShadowLooper.idleMainLooper();
        assertNull(shown.get(null));
    }

    @Test
    public void customMessageCarriesItsAttachment() throws Exception {
        // The custom message's content string is parsed as JSON and sent as the attach object, so
        // kind arrives as a string and id as a number.
        fromBob(MsgTypeEnum.custom, "{\"kind\":\"card\",\"id\":7}", null);
        JSONObject attach = new JSONObject(lastJs("receiveMessage")).getJSONObject("attach");
        assertEquals("card", attach.getString("kind"));
        assertEquals(7, attach.getInt("id"));
    }

    @Test
    public void serverEventsReachThePage() throws Exception {
        // One incoming message also produces a receiveSession call whose array mentions bob.
        IMMessage m = fromBob(MsgTypeEnum.text, "hi", null);
        JSONArray sessions = new JSONArray(lastJs("receiveSession"));
        assertTrue(sessions.toString(), sessions.toString().contains("bob"));

        // Each server event maps to its own page function. A revoke carries the message uuid, a
        // receipt carries sessionId and time, a custom notification carries its raw content, and a
        // system message sets sysMsgUnreadCount to "1".
        NimServer.revoke(m.getUuid());
        assertEquals(m.getUuid(), new JSONObject(lastJs("revokeListener")).getString("uuid"));

        NimServer.receipt("bob", 1234L);
        JSONObject receipt = new JSONObject(lastJs("messageReceiptsListener"));
        assertEquals("bob", receipt.getString("sessionId"));
        assertEquals(1234L, receipt.getLong("time"));

        NimServer.customNotification("{\"x\":1}");
        assertEquals("{\"x\":1}", new JSONObject(lastJs("receiveCustomSysMsg")).getString("content"));

        NimServer.systemMessage(SystemMessageType.AddFriend, "bob", "me", "add me", null);
        assertEquals("1", lastJs("sysMsgUnreadCount"));

        NimServer.syncDone();
        assertEquals(1, page.jsCalls("onSyncDone").size());

        // A KICKOUT status calls remoteLogin once and clears the cached account. It also stops
        // delivery: the later message leaves receiveMessage at its earlier count of 1.
        NimServer.status(StatusCode.KICKOUT);
        assertEquals(1, page.jsCalls("remoteLogin").size());
        assertNull(NimCache.getAccount());
        fromBob(MsgTypeEnum.text, "after kick", null);
        assertEquals(1, page.jsCalls("receiveMessage").size());
    }
}
