/*
 * Tests two plugins through Page.exec. getMessage keeps one callback open for incoming
 * SMS_RECEIVED broadcasts. A broadcast without pdus produces nothing. The two parts of one message
 * arrive joined, and a later message comes back on the same callback. getBDLocation is given a
 * last-known GPS fix, or none. The test checks the JSON answer, the error codes 61 and 62, and
 * that a call made while another is running leaves no location client started. deliverPdu builds
 * the raw PDUs that go into the broadcasts.
 */
package com.quavalia.mobileoffice;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClient;
import com.quavalia.mobileoffice.plugin.getBDLocation.GetBDLocation;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MessagePlugin getMessage with incoming SMS, and GetBDLocation getBDLocation. */
@RunWith(RobolectricTestRunner.class)
public class SmsLocationTest {
    @Test
    public void getMessageHandsTheTextOfAReceivedSmsToThePage() throws Exception {
        Page page = new Page();
        Page.Callback listening = page.exec("MessagePlugin", "getMessage", new JSONArray());
        // Registering only keeps the callback, so there is no result until a message arrives.
        assertTrue(listening.handled && listening.results.isEmpty());

        // This intent carries no pdus extra, and the test expects it to produce no result.
        page.activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        // Idling the main looper delivers the broadcast to the registered receiver.
        ShadowLooper.idleMainLooper();
        assertTrue(listening.results.isEmpty());
        // One SMS_RECEIVED broadcast carrying a message in two parts, with no "format" extra.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("验证码 4821，"), deliverPdu("五分钟内有效")});
        page.activity.sendBroadcast(sms);
        ShadowLooper.idleMainLooper();

        // Each answer sets keepCallback, so Cordova leaves the callback open for the next SMS.
        assertTrue(listening.ok() && listening.last().getKeepCallback());
        assertEquals("验证码 4821，五分钟内有效", listening.last().getStrMessage());
        // A second SMS reaches the same callback, which is kept open for it.
        page.activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("会议改到三点")}));
        ShadowLooper.idleMainLooper();
        // There are two results now, one per broadcast, and the newest is the second message.
        assertEquals(2, listening.results.size());
        assertTrue(listening.last().getKeepCallback());
        assertEquals("会议改到三点", listening.last().getStrMessage());
    }

    @Test
    public void getBDLocationAnswersTheLastKnownFixOrNoFix() throws Exception {
        Page page = new Page();
        LocationManager manager = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setAccuracy(12f);
        // The time is in milliseconds since the epoch, and TIME is expected in the same pattern.
        fix.setTime(1700000000000L);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Page.Callback located = page.exec("GetBDLocation", "getBDLocation", new JSONArray());
        ShadowLooper.idleMainLooper();
        assertTrue(located.handled && located.ok());
        assertEquals(1, located.results.size());
        JSONObject answer = new JSONObject(located.last().getStrMessage());
        assertEquals(30.2741, answer.getDouble("LATITUDE"), 1e-9);
        assertEquals(120.1551, answer.getDouble("LONGITUDE"), 1e-9);
        assertEquals(61, answer.getInt("ERROR_CODE"));
        // SimpleDateFormat uses the default time zone, so the expected string matches in any zone
        // the test runs in.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(1700000000000L)),
                answer.getString("TIME"));

        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Page.Callback none = page.exec("GetBDLocation", "getBDLocation", new JSONArray());
        ShadowLooper.idleMainLooper();
        // Once the last-known fix is cleared, the answer carries error code 62 instead of 61.
        assertEquals(62, new JSONObject(none.last().getStrMessage()).getInt("ERROR_CODE"));

        // Called again before the first fix arrives: no client is left running.
        GetBDLocation plugin = (GetBDLocation) page.plugins.getPlugin("GetBDLocation");
        page.exec("GetBDLocation", "getBDLocation", new JSONArray());
        // The client from the first call is captured before the second call replaces the field.
        LocationClient first = plugin.mLocationClient;
        Page.Callback second = page.exec("GetBDLocation", "getBDLocation", new JSONArray());
        ShadowLooper.idleMainLooper();
        // Only the newer callback is checked: it gets exactly one answer after the looper is
        // idled.
        assertEquals(1, second.results.size());
        assertFalse(first.isStarted() || plugin.mLocationClient.isStarted());
    }

    /** A 3GPP SMS-DELIVER PDU from +8613800138000 with the text in UCS-2. */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        int[] head = {0x00, 0x04, 0x0D, 0x91, 0x68, 0x31, 0x08, 0x10, 0x83, 0x00, 0xF0, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23};
        // The header bytes are written unchanged, and the user data length and text follow them.
        for (int b : head) pdu.write(b);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The length is the byte count of the UTF-16BE text: for example, "验证码 4821，" has 9
        // characters, which gives 18. write(int) keeps only the low 8 bits.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
