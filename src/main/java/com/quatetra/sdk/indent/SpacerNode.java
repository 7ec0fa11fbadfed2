/*
 * Bold StyleSpan for strongly emphasized text; it takes no style settings.
 */
package com.quatetra.sdk.indent;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

/**
 * 强强调（粗体）
 */
public class SpacerNode extends StyleSpan {

    public SpacerNode() {
        super(Typeface.BOLD);
    }
}
