/*
 * Block quote span that uses QuoteSpan's standard color and stripe width, with the style's
 * blockMargin as the gap.
 */
package com.quatetra.sdk.indent;

import android.text.style.QuoteSpan;

import com.quatetra.sdk.style.SpanStyle;

/**
 * 块引用：竖条，与文字间隔 blockMargin
 */
public class NumberNode extends QuoteSpan {

    public NumberNode(SpanStyle style) {
        super(STANDARD_COLOR, STANDARD_STRIPE_WIDTH_PX, style.blockMargin);
    }
}
