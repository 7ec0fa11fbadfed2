/*
 * Static helpers that change only the given WebView's settings or background and keep no state of
 * their own; apply them before loading a page so it starts with these settings.
 */
package com.quatetra.sdk.self.util;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Settings the SDK's pages need: JavaScript (single-page apps with hash routes), DOM storage
     * for their state, and file and content access for the image chooser's picked files.
     */
    public static void applyDefaultConfig(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
    }

    /** Lets the dialog behind show through the page's transparent parts. */
    public static void applyTransparentBackground(WebView webView) {
        // Only the view's own background is cleared; the page's content must be transparent too
        // for the dialog to show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }
}
