/*
 * Robolectric tests of sending and receiving messages and of voice recording through the page
 * bridge. sendMessage and sendFileMessage answer the sent message as JSON, with state 1 on
 * success. ECServer pushes incoming text, file, image and voice; the page hears each as a
 * receiveMessage call, which the received helper percent-decodes and parses by arrival index.
 * Messages pushed before login wait and arrive once login succeeds. Received and recorded media
 * are checked as files in the IMFileStorePath folders, and recording time passes by idling the
 * main looper.
 */
package com.quavalia.mobileoffice.plugin.imManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.quavalia.mobileoffice.Page;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 21: sending and receiving ECSDK messages, voice recording. */
@RunWith(RobolectricTestRunner.class)
public class EcMessageTest {
    /**
     * Fresh per test; tests that need a session call login, while others push messages before
     * logging in.
     */
    private Page page;

    @Before
    public void start() {
        page = Page.ecPage();
    }

    private void login() throws Exception {
        assertTrue(page.ecLogin("pw").ok());
    }

    /**
     * Writes a zero-filled file of the given size into the app cache, so tests can compare lengths
     * after the app stores its copy.
     */
    private File file(String name, int bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    private static JSONObject json(Page.Callback cb) throws Exception {
        return new JSONObject(cb.message());
    }

    private JSONObject received(int index) throws Exception {
        String url = Uri.decode(page.jsCalls("receiveMessage").get(index)); // as the WebView does
        // Cuts off the receiveMessage prefix and the closing parenthesis, leaving the message
        // JSON.
        return new JSONObject(url.substring("javascript:jsInterface.receiveMessage(".length(), url.length() - 1));
    }

    @Test
    public void sendsTextImageAndFileMessages() throws Exception {
        login();
        // msgType "1" is text; the id is given as a string and answered as the number 11, and a
        // non-empty atMembers makes isAt true.
        JSONObject text = json(page.ec("sendMessage", new JSONObject().put("msgType", "1").put("sessionId", "bob")
                .put("text", "hello").put("id", "11").put("userData", "u").put("atMembers", "x,y")));
        assertEquals(1, text.getInt("state"));
        assertEquals(1, text.getInt("msgType"));
        assertEquals(11, text.getLong("id"));
        assertEquals("hello", text.getString("text"));
        assertEquals("me", text.getString("sender"));
        assertEquals("bob", text.getString("receiver"));
        assertTrue(text.getBoolean("isAt"));

        File png = file("a.png", 40);
        JSONObject image = json(page.ec("sendMessage", new JSONObject().put("msgType", "4").put("sessionId", "bob")
                .put("localPath", "file://" + png.getAbsolutePath()).put("id", "12")));
        assertEquals(1, image.getInt("state"));
        assertEquals(4, image.getInt("msgType"));
        assertEquals(png.getAbsolutePath(), image.getString("localPath"));
        assertEquals("[图片]", image.getString("text"));
        assertTrue(image.getString("url").length() > 0);

        File doc = file("b.pdf", 70);
        // A file send answers msgType 5 with the given length; after three successful sends bob
        // has three stored messages.
        JSONObject sent = json(page.ec("sendFileMessage", new JSONObject().put("sessionId", "bob").put("fileName", "b.pdf")
                .put("fileExt", "pdf").put("localUrl", doc.getAbsolutePath()).put("fileLength", 70).put("id", "13")));
        assertEquals(1, sent.getInt("state"));
        assertEquals(5, sent.getInt("msgType"));
        assertEquals(70, sent.getLong("length"));
        assertEquals("[文件]", sent.getString("text"));
        assertEquals(3, ECServer.messages("bob").size());
    }

    @Test
    public void twoSendsAnsweredTogetherReachTheirOwnCallers() throws Exception {
        login();
        // Both sends are issued before the looper runs, so their answers arrive together; each
        // callback must still get its own text.
        Page.Callback first = page.call("IMManager", "callIMFunction", "sendMessage", new JSONObject().put("msgType", "1")
                .put("sessionId", "bob").put("text", "one").put("id", "1"));
        Page.Callback second = page.call("IMManager", "callIMFunction", "sendMessage", new JSONObject().put("msgType", "1")
                .put("sessionId", "bob").put("text", "two").put("id", "2"));
        ShadowLooper.idleMainLooper();
        assertEquals("one", json(first).getString("text"));
        assertEquals("two", json(second).getString("text"));
    }

    @Test
    public void aSendTheServerRefusesAnswersFailed() throws Exception {
        login();
        // A path to no file makes the answer's state equal FAILED's ordinal, and nothing is stored
        // for bob.
        JSONObject image = json(page.ec("sendMessage", new JSONObject().put("msgType", "4").put("sessionId", "bob")
                .put("localPath", "/nowhere/x.png").put("id", "1")));
        assertEquals(ECMessage.MessageStatus.FAILED.ordinal(), image.getInt("state"));
        assertTrue(ECServer.messages("bob").isEmpty());
    }

    @Test
    public void receivesTextFileImageAndVoiceWithTheirMedia() throws Exception {
        login();
        // With me named as the fifth argument the message arrives with isAt true; the text holds a
        // literal %25 and must read back unchanged after received() decodes once.
        ECServer.receiveText("bob", "me", "hi 50%25", "ud", "me");
        ECServer.receiveFile("bob", "me", file("r.txt", 9), null);
        ECServer.receiveImage("bob", "me", file("p.jpg", 30), null);
        ECServer.receiveVoice("bob", "me", file("v.amr", 1006), null);
        assertEquals(4, page.jsCalls("receiveMessage").size());
        JSONObject text = received(0);
        assertEquals("hi 50%25", text.getString("text"));
        assertEquals("bob", text.getString("sessionId"));
        // Received messages arrive with state 3 and direction 1.
        assertEquals(3, text.getInt("state"));
        assertEquals(1, text.getInt("direction"));
        assertTrue(text.getBoolean("isAt"));
        assertEquals("[文件]", received(1).getString("text"));
        assertEquals(9, received(1).getLong("length"));
        // The image is stored in the MESSAGE_IMAGE folder at its full 30 bytes and keeps its .jpg
        // extension.
        JSONObject image = received(2);
        File imageFile = new File(image.getString("localPath"));
        assertEquals(new File(IMFileStorePath.MESSAGE_IMAGE), imageFile.getParentFile());
        assertEquals(30, imageFile.length());
        assertTrue(imageFile.getName().endsWith(".jpg"));
        JSONObject voice = received(3);
        // The voice file goes to the IMESSAGE_VOICE folder at full size; a 1006-byte file reads as
        // voiceDur 2 and msgType 2.
        File voiceFile = new File(voice.getString("localPath"));
        assertEquals(new File(IMFileStorePath.IMESSAGE_VOICE), voiceFile.getParentFile());
        assertEquals(1006, voiceFile.length());
        assertEquals(2, voice.getInt("voiceDur"));
        assertEquals(2, voice.getInt("msgType"));
    }

    @Test
    public void offlineMessagesArriveAtLogin() throws Exception {
        // Not logged in yet: both messages wait on the server and none reach the page until login.
        ECServer.receiveText("bob", "me", "while away", null);
        ECServer.receiveImage("bob", "me", file("o.png", 12), null);
        assertTrue(page.jsCalls("receiveMessage").isEmpty());
        login();
        assertEquals(2, page.jsCalls("receiveMessage").size());
        assertEquals("while away", received(0).getString("text"));
        assertEquals(12, new File(received(1).getString("localPath")).length());
    }

    @Test
    @Config(instrumentedPackages = "com.quavalia.mobileoffice.plugin.imManager") // its clock stands still, as in one batch
    public void twoVoiceMessagesWaitingOfflineKeepTheirOwnFiles() throws Exception {
        // Both voice files arrive together at login; the two different lengths show that each
        // message still points to its own saved file.
        ECServer.receiveVoice("bob", "me", file("low.amr", 1956), null);
        ECServer.receiveVoice("ann", "me", file("high.amr", 3906), null);
        login();
        assertEquals(1956, new File(received(0).getString("localPath")).length());
        assertEquals(3906, new File(received(1).getString("localPath")).length());
    }

    @Test
    public void aOneToOneTextNotificationShowsItsSenderAndText() throws Exception {
        // Calls the notification manager directly with a text message; the ticker names the sender
        // and the expanded text is the message body.
        IMNotificationManager.getInstance().showNewMessageNotification(page.activity, new JSONObject()
                .put("msgType", ECMessage.Type.TXT.ordinal()).put("userName", "Bob").put("text", "hi"));
        Notification shown = shadowOf((NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(IMNotificationManager.NOTIFY_ID_PUSHCONTENT);
        assertEquals("Bob 发来一条消息", shown.tickerText.toString());
        assertEquals("hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void failedDownloadsAreRetriedTwiceThenDropped() throws Exception {
        login();
        // One image arrives and is delivered once; the loop then reports three download failures
        // for that same message.
        ECMessage msg = ECServer.receiveImage("bob", "me", file("t.png", 5), null);
        assertEquals(1, page.jsCalls("receiveMessage").size());
        ECError lost = new ECError(ECServer.ERR_NOT_FOUND, "lost");
        for (int attempt = 1; attempt <= 3; attempt++) {
            IMChattingHelper.getInstance().onDownloadMessageComplete(lost, msg);
        }
        // the first two failures are retried and delivered, the third is not
        assertEquals(3, page.jsCalls("receiveMessage").size());
    }

    @Test
    public void recordsAndSendsVoice() throws Exception {
        login();
        // Recording runs for 2.5 seconds of looper time; ending with isSendVoice true answers the
        // saved file but sends nothing, so bob has no messages until sendMessage.
        assertTrue(page.ec("startVoiceRecording", new JSONObject()).ok());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        JSONObject rec = json(page.ec("endVoiceRecording", new JSONObject().put("isSendVoice", true)));
        File amr = new File(rec.getString("localPath"));
        assertEquals(new File(IMFileStorePath.IMESSAGE_VOICE), amr.getParentFile());
        assertEquals(amr.length(), rec.getLong("fileLength"));
        // The 2.5 seconds recorded are answered as voiceDur 3.
        assertEquals(3, rec.getInt("voiceDur"));
        assertEquals("amr", rec.getString("fileExt"));
        assertTrue(ECServer.messages("bob").isEmpty());

        // msgType "2" sends the recorded file as voice with the given duration, storing one
        // message for bob.
        JSONObject sent = json(page.ec("sendMessage", new JSONObject().put("msgType", "2").put("sessionId", "bob")
                .put("localPath", amr.getAbsolutePath()).put("id", "5").put("voiceDur", 3)));
        assertEquals(1, sent.getInt("state"));
        assertEquals(2, sent.getInt("msgType"));
        assertEquals(3, sent.getInt("voiceDur"));
        assertEquals(1, ECServer.messages("bob").size());
    }

    @Test
    public void aVoiceMessageArrivingDuringARecordingLeavesItToEnd() throws Exception {
        login();
        page.ec("startVoiceRecording", new JSONObject());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // A voice message received during recording must not end it: the recording still reports 3
        // after 2.5 seconds.
        ECServer.receiveVoice("bob", "me", file("in.amr", 700), null);
        assertEquals(3, json(page.ec("endVoiceRecording", new JSONObject().put("isSendVoice", true))).getInt("voiceDur"));
    }

    @Test
    public void recordingEndedWithoutSendingOrWithoutAFileIsNotSent() throws Exception {
        login();
        page.ec("startVoiceRecording", new JSONObject());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Ending with isSendVoice false answers ok with the text "true" instead of a file
        // description.
        Page.Callback kept = page.ec("endVoiceRecording", new JSONObject().put("isSendVoice", false));
        assertTrue(kept.ok());
        assertEquals("true", kept.message());

        page.ec("startVoiceRecording", new JSONObject());
        File dir = new File(IMFileStorePath.IMESSAGE_VOICE);
        // listFiles returns null for a missing folder, which would throw here; the folder exists
        // because the first recording was saved into it.
        for (File f : dir.listFiles()) f.delete();
        dir.delete(); // the recording can no longer be written: no file to send
        Page.Callback gone = page.ec("endVoiceRecording", new JSONObject().put("isSendVoice", true));
        // With the folder gone there is no file to describe, and the end answers code 170008.
        assertEquals("170008", gone.message());
    }

    @Test
    public void aRecordingOfSixtySecondsStopsByItselfAndIsAnswered() throws Exception {
        login();
        Page.Callback cb = page.ec("startVoiceRecording", new JSONObject());
        // After 60 seconds with no end call, the start callback gets a second answer: the stopped
        // recording with voiceDur 60.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2, cb.results.size());
        assertEquals(60, new JSONObject(cb.message()).getInt("voiceDur"));
    }
}
