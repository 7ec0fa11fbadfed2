/*
 * Both shouldOverrideUrlLoading overloads, the request-based one and the older string one, go
 * through handleUrl, so every API level behaves the same. Returning false lets the WebView load
 * the url itself; returning true keeps the WebView from loading it.
 */
package com.quatetra.sdk.self.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps http and https pages in the WebView and hands every other scheme (tel:, weixin:,
 * alipays: and the like, e.g. from a pay page) to the app registered for it. When no app takes
 * the link, it is dropped.
 */
public class UrlFilterWebViewClient extends WebViewClient {
    private static final String TAG = "UrlFilterWebViewClient";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl());
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, Uri.parse(url));
    }

    private boolean handleUrl(WebView view, Uri uri) {
        String scheme = uri.getScheme();
        // The scheme match ignores case, so HTTPS links stay in the view; a uri with no scheme
        // falls through to an intent.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        Context context = view.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app for " + uri);
        }
        return true;
    }
}
