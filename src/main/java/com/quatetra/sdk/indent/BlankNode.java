/*
 * Italic StyleSpan for emphasized text; it takes no style settings.
 */
package com.quatetra.sdk.indent;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * 强调（斜体）
 */
public class BlankNode extends StyleSpan {

    public BlankNode() {
        super(Typeface.ITALIC);
    }
}
