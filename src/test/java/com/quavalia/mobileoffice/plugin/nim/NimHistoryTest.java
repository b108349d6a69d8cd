/*
 * Tests the history and attachment actions: paged listing, pulling from the server, local tip
 * messages, deleting, clearing, downloading attachments, saving images to the gallery, and
 * deleting files. Incoming messages are injected with NimServer.receive or receiveFile, and
 * outgoing ones go through sendTextMessage. JS events are read back from page.jsCalls by parsing
 * the argument between the first '(' and the last ')'. The conversation is always the P2P session
 * with bob, scene 0, and an empty history is answered as a failure whose message is "200".
 */
package com.quavalia.mobileoffice.plugin.nim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quavalia.mobileoffice.Page;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: history and attachments through NeteaseIMPlugin. */
@RunWith(RobolectricTestRunner.class)
public class NimHistoryTest {
    private Page page;

    @Before
    public void start() throws Exception {
        page = new Page();
        // Every history action here runs after login, so sends and received messages land in the
        // store.
        page.nimLogin();
    }

    private static JSONObject bob() throws Exception {
        // Scene 0 is the P2P session: messages received as SessionTypeEnum.P2P from bob appear in
        // its lists.
        return new JSONObject().put("to", "bob").put("scene", 0);
    }

    private String send(String text) throws Exception {
        // The uuid comes from the first result on the callback, the immediate answer with the
        // message JSON, not from cb.message().
        return new JSONObject(page.nim("sendTextMessage", bob().put("text", text)).results.get(0).getMessage()).getString("uuid");
    }

    /** The texts of the listed messages, in the order answered. */
    private static String texts(Page.Callback cb) throws Exception {
        assertTrue(cb.message(), cb.ok());
        JSONArray list = new JSONArray(cb.message());
        StringBuilder s = new StringBuilder();
        // optString gives an empty string for a message without text, and the final trim drops the
        // trailing space, so ["one","two"] becomes "one two".
        for (int i = 0; i < list.length(); i++) s.append(list.getJSONObject(i).optString("text")).append(' ');
        return s.toString().trim();
    }

    private Page.Callback list(int limit) throws Exception {
        return page.nim("getMessageList", bob().put("limit", limit));
    }

    private JSONObject lastJs(String event) throws Exception {
        List<String> calls = page.jsCalls(event);
        String url = calls.get(calls.size() - 1);
        // For a call such as javascript:jsInterface.receiveMessage({...}), this keeps only the
        // {...} argument, using the most recent call of that event.
        return new JSONObject(url.substring(url.indexOf('(') + 1, url.lastIndexOf(')')));
    }

    private File imageFromBob(String name) throws Exception {
        File src = new File(page.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A real 4x4 PNG, so image handling gets a decodable file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NimServer.receiveFile("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.image, src);
        // Returns where the gallery copy is expected under external storage, not the received file
        // itself.
        return new File(Environment.getExternalStorageDirectory(), "kyee/imImage/" + name);
    }

    @Test
    public void messageListPagesBackOldestFirst() throws Exception {
        send("one");
        NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.text, "two", null);
        String three = send("three");
        // A message from carol is another session and must not appear in bob's list.
        NimServer.receive("carol", SessionTypeEnum.P2P, "carol", MsgTypeEnum.text, "elsewhere", null);
        assertEquals("one two three", texts(list(10)));
        // A limit keeps the newest messages but still answers them oldest first: of one, two,
        // three, limit 2 gives "two three".
        assertEquals("two three", texts(list(2)));
        // With a uuid anchor, paging goes back from that message: limit 1 before "three" gives
        // "two".
        assertEquals("two", texts(page.nim("getMessageList", bob().put("limit", 1).put("uuid", three))));
        Page.Callback empty = page.nim("getMessageList", new JSONObject().put("to", "nobody").put("scene", 0).put("limit", 10));
        assertFalse(empty.ok());
        // No messages at all is a failure whose message is the code "200".
        assertEquals("200", empty.message());
    }

    @Test
    public void pullDeleteClearAndTips() throws Exception {
        send("one");
        String two = send("two");
        JSONObject tip = new JSONObject(page.nim("saveTipMessageToLocal", bob().put("text", "tip")).message());
        assertEquals(5, tip.getInt("type"));
        // A saved tip comes back as type 5 with status 1.
        assertEquals(1, tip.getInt("status"));
        JSONObject dated = new JSONObject(page.nim("saveTipMessageToLocal", bob().put("text", "old tip").put("time", 1000L)).message());
        // An explicit time is kept as given, so this tip sorts before everything below even though
        // it was saved last.
        assertEquals(1000L, dated.getLong("time"));
        assertEquals("old tip one two tip", texts(list(10)));
        // the server keeps no local tips and answers newest first
        assertEquals("two one", texts(page.nim("pullMessageList", new JSONObject().put("limit", 10).put("msg", bob()))));

        // On success the message is the JSON string "success", quotes included.
        assertEquals("\"success\"", page.nim("deleteChattingHistory", new JSONObject().put("id", two)).message());
        assertEquals("old tip one tip", texts(list(10)));
        page.nim("clearChattingHistory", new JSONObject().put("sessionId", "bob").put("scene", 0));
        // After clearing bob's session the list is empty again, hence "200".
        assertEquals("200", list(10).message());
    }

    @Test
    public void clearMessageDataEmptiesHistoryAndTheSdkFolder() throws Exception {
        send("one");
        File sdk = new File(Environment.getExternalStorageDirectory(), "kyee/nim");
        assertTrue(new File(sdk, "file").mkdirs());
        // Clearing message data wipes both the history and the SDK folder on external storage,
        // including its subfolders.
        page.nim("clearMessageData", new JSONObject());
        assertEquals("200", list(10).message());
        assertFalse(sdk.exists());
    }

    @Test
    public void downloadAttachmentCopiesTheFileAndReportsIt() throws Exception {
        File src = new File(page.activity.getCacheDir(), "report.pdf");
        Files.write(src.toPath(), "pdf".getBytes("UTF-8"));
        IMMessage m = NimServer.receiveFile("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.file, src);
        page.nim("downloadAttachment", new JSONObject().put("uuid", m.getUuid()));
        // The download is reported through a receiveMessage JS event for the same uuid, with
        // attachStatus 1 and attach.path pointing at the downloaded bytes.
        JSONObject msg = lastJs("receiveMessage");
        assertEquals(m.getUuid(), msg.getString("uuid"));
        assertEquals(1, msg.getInt("attachStatus"));
        assertEquals("pdf", new String(Files.readAllBytes(new File(msg.getJSONObject("attach").getString("path")).toPath()), "UTF-8"));
        File copy = new File(Environment.getExternalStorageDirectory(), "kyee/report.pdf");
        assertTrue(copy.isFile());
        // A second copy named after the file is placed under external storage, and its path is
        // stored in the message's local extension under "localPath".
        assertEquals(copy.getPath(), m.getLocalExtension().get("localPath"));
    }

    @Test
    public void saveImgToGalleryInsertsTheImageCopyingItAgainWhenDeleted() throws Exception {
        File local = imageFromBob("pic.png");
        String uuid = lastJs("receiveMessage").getString("uuid");
        Page.Callback cb = page.nim("saveImgToGallery", new JSONObject().put("uuid", uuid));
        // The answer is the gallery folder relative to external storage, and exactly one
        // MediaStore insert is made with the image's file name.
        assertEquals(cb.message(), "/kyee/imImage", cb.last().getStrMessage());
        assertEquals(1, shadowOf(page.activity.getContentResolver()).getInsertStatements().size());
        assertEquals("pic.png", shadowOf(page.activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));

        assertTrue(local.delete());
        page.nim("saveImgToGallery", new JSONObject().put("uuid", uuid));
        // Saving again after the local copy is deleted copies the image back, inserts it once more
        // and broadcasts a scan for that file's URI.
        assertTrue(local.isFile());
        assertEquals(2, shadowOf(page.activity.getContentResolver()).getInsertStatements().size());
        List<Intent> scans = shadowOf(page.activity.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(local), scans.get(scans.size() - 1).getData());
        // the downloaded attachment is gone too: it is downloaded again
        assertTrue(local.delete());
        // The downloaded attachment path is taken from the latest receiveMessage event's
        // file.filePath.
        assertTrue(new File(lastJs("receiveMessage").getJSONObject("file").getString("filePath")).delete());
        assertTrue(page.nim("saveImgToGallery", new JSONObject().put("uuid", uuid)).ok());
        assertTrue(local.isFile());
        assertEquals(3, shadowOf(page.activity.getContentResolver()).getInsertStatements().size());

        cb = page.nim("saveImgToGallery", new JSONObject());
        assertFalse(cb.ok());
        // Without a uuid the action fails with the JSON string "uuid is null".
        assertEquals("\"uuid is null\"", cb.message());
    }

    @Test
    public void deleteFileRemovesIt() throws Exception {
        File local = imageFromBob("gone.png");
        Page.Callback cb = page.nim("deleteFile", new JSONObject().put("filepath", "file://" + local.getPath()));
        assertTrue(cb.ok());
        assertFalse(local.exists());
    }
}
