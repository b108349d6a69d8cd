/*
 * Tests the send actions and the MessageUtil conversion from action JSON to IMMessage and back.
 * Each send answers first with the message JSON, status OK and the callback kept open. Its outcome
 * then arrives as a sendMsgDone JS event whose status is 1 on success and 2 on failure, as the
 * image send of a file not yet written shows. Text, image, audio, file, custom and tip messages
 * are covered, then resending, forwarding, revoking, read receipts and merging the local
 * extension. Refused inputs, and the default and @-mention rules that buildIMMessage and
 * destructIMMessage apply, are checked last.
 */
package com.quavalia.mobileoffice.plugin.nim;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quavalia.mobileoffice.Page;
import com.quavalia.mobileoffice.plugin.nim.util.MessageUtil;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 10: sending messages through NeteaseIMPlugin, and the MessageUtil rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NimMessageTest {
    private Page page;

    @Before
    public void start() {
        // Each test logs in itself, since setup only creates the Page.
        page = new Page();
    }

    private static JSONObject to(String to) throws Exception {
        return new JSONObject().put("to", to).put("scene", 0);
    }

    private JSONObject lastJs(String event) throws Exception {
        List<String> calls = page.jsCalls(event);
        String url = calls.get(calls.size() - 1);
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    /** The message JSON of the first (kept) answer. */
    private static JSONObject sent(Page.Callback cb) throws Exception {
        PluginResult first = cb.results.get(0);
        // getStatus returns an int, so it is compared with the OK ordinal; the immediate answer
        // must also keep the callback open.
        assertEquals(PluginResult.Status.OK.ordinal(), first.getStatus());
        assertTrue(first.getKeepCallback());
        return new JSONObject(first.getMessage());
    }

    private File file(String name) throws Exception {
        File f = new File(page.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes content so the file exists and is not empty.
            out.write(("content of " + name).getBytes("UTF-8"));
        }
        return f;
    }

    private static IMMessage stored(String uuid) {
        List<IMMessage> l = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(Collections.singletonList(uuid));
        // Null when the uuid is not in the local store, which is how revocation is checked.
        return l.isEmpty() ? null : l.get(0);
    }

    @Test
    public void sendText() throws Exception {
        page.nimLogin();
        JSONObject msg = sent(page.nim("sendTextMessage", to("bob").put("text", "hello")));
        assertEquals("hello", msg.getString("text"));
        // The immediate answer shows status 0, while sendMsgDone then reports 1 for the same uuid.
        assertEquals(0, msg.getInt("status"));
        JSONObject done = lastJs("sendMsgDone");
        assertEquals(msg.getString("uuid"), done.getString("uuid"));
        assertEquals(1, done.getInt("status"));
        assertEquals("bob", done.getString("sessionId"));
    }

    @Test
    public void sendImageAudioFileCustomAndTip() throws Exception {
        page.nimLogin();
        File img = file("a.jpg"), amr = file("v.amr"), doc = file("r.pdf");
        JSONObject image = sent(page.nim("sendImageMessage", to("bob").put("filePath", img.getPath())));
        assertEquals(img.getPath(), image.getJSONObject("file").getString("filePath"));
        assertEquals(1, lastJs("sendMsgDone").getInt("status"));
        // An image's path is answered under "file", and the done event reports attachStatus 1.
        assertEquals(1, lastJs("sendMsgDone").getInt("attachStatus"));

        // The audio attach is a JSON string carrying both filePath and dur; dur 1500 comes back
        // unchanged.
        String audioAttach = new JSONObject().put("filePath", amr.getPath()).put("dur", 1500).toString();
        JSONObject audio = sent(page.nim("sendAudioMessage", to("bob").put("attach", audioAttach)));
        assertEquals(amr.getPath(), audio.getJSONObject("attach").getString("filePath"));
        assertEquals(1500, audio.getJSONObject("attach").getLong("dur"));

        JSONObject file = sent(page.nim("sendFileMessage", to("bob").put("filePath", doc.getPath())));
        // A file message takes its attach name from the file name and is type 3.
        assertEquals("r.pdf", file.getJSONObject("attach").getString("name"));
        assertEquals(3, file.getInt("type"));

        // The custom attach string is parsed into an object, and the done event reports type 6.
        JSONObject custom = sent(page.nim("sendCustomMessage", to("bob").put("content", "c").put("attach", "{\"kind\":\"card\"}")));
        assertEquals("card", custom.getJSONObject("attach").getString("kind"));
        assertEquals(6, lastJs("sendMsgDone").getInt("type"));

        JSONObject tip = sent(page.nim("sendTipMessage", to("bob").put("text", "note")));
        // A sent tip is type 5 like a locally saved one, and its done event carries the text.
        assertEquals(5, tip.getInt("type"));
        assertEquals("note", lastJs("sendMsgDone").getString("text"));
        assertEquals(1, lastJs("sendMsgDone").getInt("status"));
    }

    @Test
    public void resendSendsTheStoredMessageAgainOrBuildsANewOne() throws Exception {
        page.nimLogin();
        File img = new File(page.activity.getCacheDir(), "late.jpg");
        JSONObject failed = sent(page.nim("sendImageMessage", to("bob").put("filePath", img.getPath())));
        // The image file does not exist yet, so the send fails with done status 2.
        assertEquals(2, lastJs("sendMsgDone").getInt("status"));
        file("late.jpg");
        // Once the file exists, resend with the stored id sends the same message again under its
        // old uuid.
        JSONObject again = sent(page.nim("sendImageMessage", to("bob").put("resend", true).put("id", failed.getString("uuid"))));
        assertEquals(failed.getString("uuid"), again.getString("uuid"));
        assertEquals(failed.getString("uuid"), lastJs("sendMsgDone").getString("uuid"));
        assertEquals(1, lastJs("sendMsgDone").getInt("status"));

        JSONObject fresh = sent(page.nim("sendTextMessage", to("bob").put("text", "new").put("resend", true).put("id", "nope")));
        // An id that matches no stored message builds a new message from the other fields, with a
        // fresh uuid.
        assertNotEquals("nope", fresh.getString("uuid"));
        assertEquals(1, lastJs("sendMsgDone").getInt("status"));
    }

    @Test
    public void forwardSendsACopyToAnotherSession() throws Exception {
        page.nimLogin();
        String uuid = sent(page.nim("sendTextMessage", to("bob").put("text", "fw"))).getString("uuid");
        // The stored message is looked up by msg.id and a copy with the same text is sent to
        // carol.
        page.nim("forwordMessage", to("carol").put("msg", new JSONObject().put("id", uuid)));
        JSONObject done = lastJs("sendMsgDone");
        assertEquals("carol", done.getString("sessionId"));
        assertEquals("fw", done.getString("text"));
        assertEquals(1, done.getInt("status"));
        // Forwarding without a msg answers "509".
        assertEquals("509", page.nim("forwordMessage", to("carol")).message());
    }

    @Test
    public void revokeMyMessageRemovesItOthersAreRefused() throws Exception {
        page.nimLogin();
        String uuid = sent(page.nim("sendTextMessage", to("bob").put("text", "oops"))).getString("uuid");
        Page.Callback cb = page.nim("revokeMessage", new JSONObject().put("id", uuid));
        assertTrue(cb.ok());
        assertNull(stored(uuid));
        // A revoked message leaves the store, so bob's list is empty again and answers "200".
        assertEquals("200", page.nim("getMessageList", to("bob").put("limit", 10)).message());

        IMMessage in = NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "hi", null);
        cb = page.nim("revokeMessage", new JSONObject().put("id", in.getUuid()));
        assertFalse(cb.ok());
        // Revoking a message received from someone else is refused with "403".
        assertEquals("403", cb.message());
    }

    @Test
    public void readReceiptForAReceivedMessage() throws Exception {
        page.nimLogin();
        IMMessage in = NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "hi", null);
        Page.Callback cb = page.nim("sendMessageReceipt", new JSONObject().put("id", in.getUuid()));
        assertTrue(cb.ok());
        // The receipt sent to bob carries the received message's time.
        assertEquals(in.getTime(), NimServer.receiptSent("bob"));

        String mine = sent(page.nim("sendTextMessage", to("bob").put("text", "x"))).getString("uuid");
        cb = page.nim("sendMessageReceipt", new JSONObject().put("id", mine));
        // A receipt for one's own message is refused.
        assertFalse(cb.ok());
    }

    @Test
    public void updateMessageExtKeepsOldKeysAndAddsNew() throws Exception {
        page.nimLogin();
        String uuid = sent(page.nim("sendTextMessage", to("bob").put("text", "x").put("localExtension", "{\"a\":\"1\"}"))).getString("uuid");
        // localExtension may be a JSON string when sending and a JSON object when updating; keys
        // are merged and values read back as strings, so 2 becomes "2".
        page.nim("updateMessageExt", new JSONObject().put("msgId", uuid).put("localExtension", new JSONObject().put("b", 2)));
        assertEquals("1", stored(uuid).getLocalExtension().get("a"));
        assertEquals("2", stored(uuid).getLocalExtension().get("b"));
    }

    @Test
    public void aMessageWithoutSessionIsAnError() throws Exception {
        page.nimLogin();
        // Neither "to" nor sessionId is given, so the send fails with the fixed error text.
        Page.Callback cb = page.nim("sendTextMessage", new JSONObject().put("text", "x"));
        assertFalse(cb.ok());
        assertEquals("发送消息出错", cb.last().getStrMessage());
        // sessionId stands in for a missing "to"
        assertEquals("s", sent(page.nim("sendTextMessage", new JSONObject().put("sessionId", "s").put("text", "x"))).getString("sessionId"));
        // no file, or an audio without duration, builds no message
        assertFalse(page.nim("sendImageMessage", to("bob")).ok());
        // A file path without an attach holding dur builds no audio message.
        assertFalse(page.nim("sendAudioMessage", to("bob").put("filePath", file("z.amr").getPath())).ok());
        // a file: URL that java.net.URI refuses, and an attach without "dur", are errors too
        assertEquals("发送消息出错", page.nim("sendImageMessage", to("bob").put("filePath", "file:///sdcard/my pics/a.jpg")).last().getStrMessage());
        assertEquals("发送消息出错", page.nim("sendAudioMessage", to("bob").put("attach", "{\"filePath\":\"/sdcard/v.amr\"}")).last().getStrMessage());
    }

    @Test
    public void buildAndDestructRules() throws Exception {
        page.nimLogin();
        // config flags default to true; given ones are kept
        JSONObject cfg = MessageUtil.destructIMMessage(MessageUtil.buildIMMessage(
                to("bob").put("text", "t").put("isPushable", false), MsgTypeEnum.text)).getJSONObject("customConfig");
        assertFalse(cfg.getBoolean("isPushable"));
        // Only isPushable was given, so the other four flags keep their default of true.
        assertTrue(cfg.getBoolean("isHistoryable") && cfg.getBoolean("isRoamingable")
                && cfg.getBoolean("isSyncable") && cfg.getBoolean("isUnreadable"));

        // atList force-pushes those accounts in a team, with pushContent; ignored in P2P
        String custom = "{\"atList\":[\"x\",\"y\"],\"userData\":{\"u\":1}}";
        IMMessage team = MessageUtil.buildIMMessage(new JSONObject().put("to", "t1").put("scene", 1)
                .put("text", "@x").put("pushContent", "p").put("custom", custom), MsgTypeEnum.text);
        assertTrue(team.getMemberPushOption().isForcePush());
        // Every account in atList is force-pushed, in the given order.
        assertEquals("[x, y]", team.getMemberPushOption().getForcePushList().toString());
        JSONObject json = MessageUtil.destructIMMessage(team);
        assertEquals("p", json.getJSONObject("apns").getString("content"));
        // pushContent and the atList accounts are both answered under "apns".
        assertEquals("[\"x\",\"y\"]", json.getJSONObject("apns").getJSONArray("accounts").toString());
        assertEquals("team", json.getString("scene"));
        assertEquals(2, json.getJSONObject("custom").getJSONArray("atList").length());
        // The whole custom object, including userData, is kept in the answer.
        assertEquals(1, json.getJSONObject("custom").getJSONObject("userData").getInt("u"));
        IMMessage p2p = MessageUtil.buildIMMessage(to("x").put("text", "@x").put("custom", custom), MsgTypeEnum.text);
        // In a P2P session atList sets no member push option at all.
        assertNull(p2p.getMemberPushOption());

        // "to" wins over sessionId; a file: URL path is read as a file
        File img = file("u.png");
        IMMessage image = MessageUtil.buildIMMessage(to("bob").put("sessionId", "other")
                .put("attach", "{\"filePath\":\"" + img.toURI() + "\"}"), MsgTypeEnum.image);
        assertEquals("bob", image.getSessionId());
        // The file: URI given as filePath comes back as a plain file path.
        assertEquals(img.getPath(), MessageUtil.destructIMMessage(image).getJSONObject("file").getString("filePath"));
        assertEquals("u.png", MessageUtil.destructIMMessage(MessageUtil.buildIMMessage(to("bob")
                .put("attach", "{\"filePath\":\"" + file("u.png").getPath() + "\"}"), MsgTypeEnum.file)).getJSONObject("attach").getString("name"));
        // A notification type is not built: buildIMMessage returns null.
        assertNull(MessageUtil.buildIMMessage(to("bob").put("text", "x"), MsgTypeEnum.notification));
    }
}
