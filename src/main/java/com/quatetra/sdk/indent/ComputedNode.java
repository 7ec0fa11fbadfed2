/*
 * Clickable link span. The URL lives in the URLSpan base and is read back with getURL, so the
 * handler and the default path see the same string. The handler is fixed at construction and may
 * be null.
 */
package com.quatetra.sdk.indent;

import android.text.style.URLSpan;
import android.view.View;

import com.quatetra.sdk.style.SpanStyle;

/**
 * 链接：点击交给 handler，没有 handler 时按 URLSpan 打开
 */
public class ComputedNode extends URLSpan {
    public final LinkHandler handler;

    public ComputedNode(SpanStyle style, String url, LinkHandler handler) {
        super(url);
        this.handler = handler;
    }

    @Override
    public void onClick(View widget) {
        if (handler != null) {
            handler.onLinkClick(widget, getURL());
        } else {
            super.onClick(widget);
        }
    }

    public interface LinkHandler {
        void onLinkClick(View widget, String url);
    }
}
