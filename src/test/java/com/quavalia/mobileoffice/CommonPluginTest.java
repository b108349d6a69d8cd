/*
 * Tests the commonPluginFunction action of CommonPlugin through Page, which calls the plugin the
 * way the page does and records each PluginResult in a Callback. Before each test, a loopback HTTP
 * server starts on a free port. It serves the app icon's bytes for any path ending in ".png" and a
 * 404 for every other path. It also counts the .png downloads, so the getPicture tests can tell a
 * network fetch from a disk-cache hit. getPicture answers later from a worker, so picture() pumps
 * the main looper until a result appears. The server is stopped after each test.
 */
package com.quavalia.mobileoffice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** commonPluginFunction: getPicture, checkEmulator, checkAuth, sendAlbumBroadcast, unknown names. */
@RunWith(RobolectricTestRunner.class)
public class CommonPluginTest {
    private Page page;
    private HttpServer server;
    /**
     * Goes up only on .png requests, so it stays at 1 when the second getPicture of the same URL
     * is answered from the cache.
     */
    private final AtomicInteger downloads = new AtomicInteger();

    @Before
    public void start() throws Exception {
        page = new Page();
        // The body is a real image decoded from R.drawable.icon, so the image loader can decode it
        // and store it in its disk cache.
        byte[] png = readAll(page.activity.getResources().openRawResource(R.drawable.icon));
        // Port 0 lets the system choose a free port, and a backlog of 0 means the system default,
        // so tests must read the port from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".png");
            if (found) downloads.incrementAndGet();
            // A length of -1 sends the 404 with no body, and the 200 declares exactly png.length
            // bytes before they are written.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            // Closing ends the exchange, and the client sees the response complete only after
            // this.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, so tests never share a server.
        server.stop(0);
    }

    @Test
    public void getPictureDownloadsOnceThenAnswersTheCachedFile() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar.png";
        Page.Callback first = picture(url);
        File cached = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        assertTrue(first.ok() && cached.isFile());
        assertEquals("file://" + cached.getAbsolutePath(), first.last().getStrMessage());

        // This asks again for the same URL and expects the same path while the download count
        // stays 1, so the second answer came from the cache.
        Page.Callback again = picture(url);
        assertEquals("file://" + cached.getAbsolutePath(), again.last().getStrMessage());
        assertEquals(1, downloads.get());
    }

    @Test
    public void getPictureAnswersAnErrorWhenTheDownloadFails() throws Exception {
        // "/gone" has no .png ending, so the server answers 404 and the plugin must answer an
        // error.
        Page.Callback failed = picture("http://127.0.0.1:" + server.getAddress().getPort() + "/gone");
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.ERROR.ordinal(), failed.last().getStatus());
        assertEquals("下载失败", failed.last().getStrMessage());
    }

    @Test
    public void checkEmulatorAnswersBuildCellAndWifi() throws Exception {
        TelephonyManager phone = (TelephonyManager) page.activity.getSystemService(Context.TELEPHONY_SERVICE);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(4321, 98765);
        // LAC 4321 and CID 98765 must come back as the strings "4321" and "98765" in
        // BASE_STATION_INFO.
        shadowOf(phone).setCellLocation(cell);
        // The operator "46000" is split into its first three digits, MCC "460", and the rest, MNC
        // "00", as the expected JSON shows.
        shadowOf(phone).setNetworkOperator("46000");
        ScanResult nearby = new ScanResult();
        nearby.SSID = "office";
        nearby.BSSID = "02:00:00:00:00:01";
        WifiManager wifi = (WifiManager) page.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // There is one scan result, but WIFI_INFO is expected to hold two entries, with this
        // network as the second.
        shadowOf(wifi).setScanResults(Collections.singletonList(nearby));

        Page.Callback device = page.call("CommonPlugin", "commonPluginFunction", "checkEmulator", new JSONObject());
        JSONObject answer = new JSONObject(device.message());
        assertEquals(Build.MODEL, answer.getString("MODEL"));
        assertEquals(Build.FINGERPRINT, answer.getString("FINGERPRINT"));
        assertEquals(Build.BRAND, answer.getJSONObject("OLD_JSON").getString("CPU_BRAND"));
        assertEquals("[{\"LAC\":\"4321\",\"MCC\":\"460\",\"MNC\":\"00\",\"CID\":\"98765\"}]",
                answer.getJSONArray("BASE_STATION_INFO").toString());
        JSONArray wifiList = answer.getJSONArray("WIFI_INFO");
        assertEquals(2, wifiList.length());
        assertEquals("office", wifiList.getJSONObject(1).getString("SSID"));
        assertEquals("02:00:00:00:00:01", wifiList.getJSONObject(1).getString("BSSID"));
    }

    @Test
    public void checkAuthAnswersThatTheCameraOpens() throws Exception {
        // checkAuth answers OK with the string "true" in the same call, with no looper pumping.
        Page.Callback auth = page.call("CommonPlugin", "commonPluginFunction", "checkAuth", new JSONObject());
        assertTrue(auth.ok());
        assertEquals("true", auth.message());
    }

    @Test
    public void sendAlbumBroadcastPutsAnExistingImageInTheGallery() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "kyee/photo.png");
        // The directories under external storage are created so the PNG can be written at
        // kyee/photo.png.
        image.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(image)) {
            out.write(readAll(page.activity.getResources().openRawResource(R.drawable.icon)));
        }
        // A file that does not exist is still handled (execute returns true) but is answered with
        // ERROR.
        Page.Callback missing = album("kyee/none.png");
        assertTrue(missing.handled);
        assertEquals(PluginResult.Status.ERROR.ordinal(), missing.last().getStatus());

        Page.Callback saved = album("kyee/photo.png");
        assertTrue(saved.ok());
        ShadowContentResolver resolver = shadowOf(page.activity.getContentResolver());
        // Only one insert is expected, which shows that the missing-file call added nothing to
        // MediaStore.
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        // The first broadcast must be the media-scanner request for the saved file's Uri.
        Intent scan = shadowOf(page.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(image), scan.getData());
    }

    @Test
    public void anUnknownFunctionIsAnInvalidAction() throws Exception {
        Page.Callback unknown = page.call("CommonPlugin", "commonPluginFunction", "noSuchFunction", new JSONObject());
        // For an unknown function name, execute returns false and sends no result at all.
        assertFalse(unknown.handled);
        assertTrue(unknown.results.isEmpty());
    }

    private Page.Callback album(String path) throws Exception {
        // localPath is relative to external storage, as the file written in the album test shows.
        return page.call("CommonPlugin", "commonPluginFunction", "sendAlbumBroadcast", new JSONObject().put("localPath", path));
    }

    /** Calls getPicture and lets Universal Image Loader's worker answer on the main looper. */
    private Page.Callback picture(String url) throws Exception {
        Page.Callback callback = page.call("CommonPlugin", "commonPluginFunction", "getPicture", new JSONObject().put("pictureUrl", url));
        // Each round idles the main looper to run what the loader posted back, then sleeps 5 ms if
        // nothing has arrived yet, so the wait is about 5 s at most (1000 × 5 ms) before the test
        // sees an empty Callback.
        for (int i = 0; i < 1000 && callback.results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (callback.results.isEmpty()) Thread.sleep(5);
        }
        return callback;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // The try-with-resources closes the resource stream after readAllBytes, whether it
        // succeeds or throws.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
