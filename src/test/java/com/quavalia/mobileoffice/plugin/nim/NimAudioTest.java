/*
 * Drives the plugin's audio recording and playback actions under Robolectric, moving time by
 * idling the main looper instead of waiting. Each action goes through page.nim with an action name
 * and JSON arguments. The returned Page.Callback collects every answer, and the helpers assert on
 * its message. The recording test checks the status for several lengths and business keys, and
 * that cancelling or destroying the recorder deletes the file. Another test checks that a
 * recording left running stops at 60000 ms. The playback test checks start and end statuses, the
 * read mark on a received audio, stopping, and a missing file.
 */
package com.quavalia.mobileoffice.plugin.nim;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.quavalia.mobileoffice.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: recording and playing audio through NeteaseIMPlugin. */
@RunWith(RobolectricTestRunner.class)
public class NimAudioTest {
    private Page page;

    @Before
    public void start() throws Exception {
        // Each test builds its own Page and logs in before any audio action is called.
        page = new Page();
        page.nimLogin();
    }

    /**
     * Fails the test with the callback's own message as the assertion text when the answer is not
     * ok, so a refused action shows its reason; otherwise parses that message as a JSON object.
     */
    private static JSONObject answer(Page.Callback cb) throws Exception {
        assertTrue(cb.message(), cb.ok());
        return new JSONObject(cb.message());
    }

    /**
     * Advances the looper clock by ms and runs whatever falls due, which is how recording length
     * is produced: idle(2500) before stopping gives a reported duration of exactly 2500.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Ends the recording: the recorder answers once the main looper runs. */
    private Page.Callback end(String function) throws Exception {
        Page.Callback cb = page.nim(function, new JSONObject());
        // Plain idle runs only tasks already due without moving the clock, so it adds nothing to a
        // recording's duration.
        shadowOf(Looper.getMainLooper()).idle();
        return cb;
    }

    /** Starts a recording and answers its file. */
    private File record(String businessKey) throws Exception {
        // The file must already exist when the start answer arrives, before any time has passed.
        JSONObject started = answer(page.nim("startAudioRecording", new JSONObject().put("businessKey", businessKey)));
        assertEquals("recordStart", started.getString("recordStatus"));
        File f = new File(started.getString("filePath"));
        assertTrue(f.isFile());
        return f;
    }

    @Test
    public void recordingAnswersByLengthAndBusiness() throws Exception {
        File f = record("assetRepairs");
        idle(2500);
        JSONObject done = answer(end("stopAudioRecording"));
        assertEquals("recordSuccess", done.getString("recordStatus"));
        assertEquals(f.getPath(), done.getString("filePath"));
        // The duration equals the idled time to the millisecond, since nothing else advances the
        // clock.
        assertEquals(2500, done.getLong("duration"));
        // A second recording right after a stop, under the other business key, shows the recorder
        // can be started again; 1500 ms is enough for "chat".
        record("chat");
        idle(1500);
        assertEquals("recordSuccess", answer(end("stopAudioRecording")).getString("recordStatus"));

        record("assetRepairs");
        idle(1000);
        // Under "assetRepairs", 1000 ms is reported as below the minimum rather than as success.
        assertEquals("recordBelowMinTime", answer(end("stopAudioRecording")).getString("recordStatus"));

        f = record("chat");
        Page.Callback cancel = end("cancelAudioRecording");
        assertEquals("recordCancel", answer(cancel).getString("recordStatus"));
        // Cancelling deletes the recorded file.
        assertFalse(f.exists());

        f = record("chat");
        // Destroying the recorder mid-recording also deletes the file, with no stop or cancel
        // call.
        page.nim("destoryRecorder", new JSONObject());
        assertFalse(f.exists());
    }

    @Test
    public void recordingStopsAtTheLongestTime() throws Exception {
        Page.Callback cb = page.nim("startAudioRecording", new JSONObject().put("businessKey", "assetRepairs"));
        // No stop is called; idling the full 60000 ms lets the recorder end on its own.
        idle(60000);
        // The callback keeps every answer: the second one reports success, while cb.message()
        // below reports the timeout with the full 60000 ms duration.
        assertEquals("recordSuccess", new JSONObject(cb.results.get(1).getMessage()).getString("recordStatus"));
        JSONObject timeout = answer(cb);
        assertEquals("recordTimeout", timeout.getString("recordStatus"));
        assertEquals(60000, timeout.getInt("duration"));
    }

    @Test
    public void playingAReceivedAudioMarksItRead() throws Exception {
        File src = new File(page.activity.getCacheDir(), "v.amr");
        Files.write(src.toPath(), "#!AMR\n".getBytes("US-ASCII"));
        // A 3000 ms audio attachment from bob, backed by a small file whose bytes start with the
        // AMR header text.
        IMMessage m = NimServer.receive("bob", SessionTypeEnum.P2P, "bob", MsgTypeEnum.audio, null, new AudioAttachment(src, 3000));
        page.nim("downloadAttachment", new JSONObject().put("uuid", m.getUuid()));
        String path = ((AudioAttachment) m.getAttachment()).getPath();
        // playAudio needs only the message id and attach.filePath in the msg JSON.
        JSONObject msg = new JSONObject().put("id", m.getUuid()).put("attach", new JSONObject().put("filePath", path));

        Page.Callback play = page.nim("playAudio", new JSONObject().put("msg", msg.toString()));
        assertEquals("start", answer(play).getString("playStatus"));
        // Starting playback marks the stored message as read right away, before playback ends.
        assertEquals(MsgStatusEnum.read, NIMClient.getService(MsgService.class)
                .queryMessageListByUuidBlock(Collections.singletonList(m.getUuid())).get(0).getStatus());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("end", answer(play).getString("playStatus"));

        play = page.nim("playAudioByAudioPath", new JSONObject().put("audioPath", path));
        assertEquals("start", answer(play).getString("playStatus"));
        page.nim("stopPlayAudio", new JSONObject());
        assertTrue(play.ok());
        // stopPlayAudio finishes the play callback with an ok answer that no longer keeps it open.
        assertFalse(play.last().getKeepCallback());

        // With a path that does not exist, playAudio fails and its message contains that path,
        // hence the check for "missing".
        msg.getJSONObject("attach").put("filePath", path + ".missing");
        play = page.nim("playAudio", new JSONObject().put("msg", msg.toString()));
        assertFalse(play.ok());
        assertTrue(play.message(), play.message().contains("missing"));
    }
}
