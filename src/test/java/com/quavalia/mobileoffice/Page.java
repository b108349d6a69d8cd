package com.quavalia.mobileoffice;

import android.view.View;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
