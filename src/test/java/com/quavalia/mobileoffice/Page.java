package com.quavalia.mobileoffice;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.yuntongxun.ecsdk.ECServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;


/**
 * Plays the H5 page's part in tests: starts the app as the launcher does, takes the plugins that
 * MainActivity's plugin manager hands out, calls them as Cordova does and records the answers.
 */
public class Page {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;
    public final PluginManager plugins;

    public Page() {
        RecordingWebView.urls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View view = activity.findViewById(100);
        webView = (WebView) view;
        plugins = ((CordovaWebViewEngine.EngineView) view).getCordovaWebView().getPluginManager();
    }

    /** A page for the ECSDK tests: external storage mounted and a fresh ECServer. */
    public static Page ecPage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ECServer.reset();
        return new Page();
    }

    /** A JSONObject of alternating keys and values. */
    public static JSONObject params(Object... keyValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** Calls the NIM plugin's {@code imMethod}. */
    public Callback nim(String function, JSONObject params) throws Exception {
        return call("NeteaseIMPlugin", "imMethod", function, params);
    }

    /** Calls the NIM plugin's {@code imMethod} with {@link #params(Object...)}. */
    public Callback nim(String function, Object... keyValues) throws Exception {
        return nim(function, params(keyValues));
    }

    /** Logs in to NIM as "me" (appKey "k", token "t"). */
    public Callback nimLogin() throws Exception {
        return nim("loginNIM", "appKey", "k", "account", "me", "token", "t");
    }

    /** Calls the ECSDK plugin's {@code callIMFunction}. */
    public Callback ec(String function, JSONObject params) throws Exception {
        Callback callback = call("IMManager", "callIMFunction", function, params);
        ShadowLooper.idleMainLooper(); // the answers that the SDK posts back
        return callback;
    }

    /** Logs in to ECSDK as "me" with the given password. */
    public Callback ecLogin(String password) throws Exception {
        return ec("loginIM", params("app_key", "key", "app_token", "token", "voip_account", "me",
                "voip_password", password, "user_name", "Me"));
    }

    /** Calls {@code plugin.execute(action, [{function, params}])}, as the page's cordova.exec does. */
    public Callback call(String plugin, String action, String function, JSONObject params) throws Exception {
        JSONObject arg = new JSONObject().put("function", function).put("params", params);
        return exec(plugin, action, new JSONArray().put(arg));
    }

    public Callback exec(String plugin, String action, JSONArray args) throws Exception {
        Callback callback = new Callback();
        CordovaPlugin target = plugins.getPlugin(plugin);
        callback.handled = target.execute(action, args, callback);
        return callback;
    }

    /** Every javascript: URL the WebView has loaded, oldest first. */
    public List<String> jsCalls(String event) {
        List<String> calls = new ArrayList<>();
        synchronized (RecordingWebView.urls) {
            for (String url : RecordingWebView.urls) {
                if (url.startsWith("javascript:jsInterface." + event + "(")) calls.add(url);
            }
        }
        return calls;
    }

    /** A CallbackContext that keeps every result instead of sending it to a WebView. */
    public static class Callback extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();
        public boolean handled;

        public Callback() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        public PluginResult last() {
            return results.isEmpty() ? null : results.get(results.size() - 1);
        }

        public String message() {
            return last() == null ? null : last().getMessage();
        }

        public boolean ok() {
            return last() != null && last().getStatus() == PluginResult.Status.OK.ordinal();
        }
    }
}
