/*
 * Code block span that sets a monospace family and indents every line by the style's blockMargin,
 * drawing nothing in the margin.
 */
package com.quatetra.sdk.indent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.TypefaceSpan;

import com.quatetra.sdk.style.SpanStyle;

/**
 * 代码块：等宽字体，缩进 blockMargin
 */
public class ValueNode extends TypefaceSpan implements LeadingMarginSpan {
    public final SpanStyle style;

    public ValueNode(SpanStyle style) {
        super("monospace");
        this.style = style;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Returns the same margin for first and later lines, so wrapped lines stay aligned with
        // the first line.
        return style.blockMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // the margin is only space
    }
}
