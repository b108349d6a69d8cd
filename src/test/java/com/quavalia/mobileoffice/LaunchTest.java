/*
 * Launches the app through Page and checks that the application and activity instances are set,
 * that the bundled start page was loaded, and that each of five plugin names resolves through the
 * Cordova plugin manager. A second test gives ECApplication a context with no external cache and
 * checks that getAppCacheDir falls back to a directory named after the package on external
 * storage.
 */
package com.quavalia.mobileoffice;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startsTheAppAndHandsOutEveryPlugin() {
        Page page = new Page();
        assertNotNull(ECApplication.getInstance());
        assertSame(page.activity, MainActivity.getInstance());
        // The WebView shadow keeps the last URL loaded, which must be the index page from the
        // assets.
        String url = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals("file:///android_asset/www/index.html", url);
        System.out.println("Loaded " + url);
        for (String name : new String[] {"CommonPlugin", "MessagePlugin", "GetBDLocation", "NeteaseIMPlugin", "IMManager"}) {
            // The plugin name is the assertion message, so a failure names the plugin that was not
            // found.
            assertNotNull(name, page.plugins.getPlugin(name));
            System.out.println("Plugin " + name + ": " + page.plugins.getPlugin(name).getClass().getName());
        }
    }

    @Test
    public void cacheDirFallsBackToExternalStorageWhenThereIsNoExternalCache() {
        Context noCache = new ContextWrapper(ECApplication.mContext) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        // The application context has no external cache either.
        ECApplication.mContext = noCache;
        // ECApplication.mContext is a static field, so the new context also replaces the
        // application's own context for the rest of this test.
        assertEquals(Environment.getExternalStorageDirectory() + "/" + noCache.getPackageName(),
                ECApplication.getAppCacheDir(noCache));
    }
}
