package com.quavalia.mobileoffice;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every URL a WebView loads, so tests can read each jsInterface call (robolectric.properties). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        synchronized (urls) {
            urls.add(url);
        }
    }
}
