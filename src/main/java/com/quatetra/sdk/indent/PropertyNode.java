/*
 * Inline code span; it only switches the font family to "monospace".
 */
package com.quatetra.sdk.indent;

import android.text.style.TypefaceSpan;

import com.quatetra.sdk.style.SpanStyle;

/**
 * 行内代码：等宽字体
 */
public class PropertyNode extends TypefaceSpan {

    public PropertyNode(SpanStyle style) {
        super("monospace");
    }
}
