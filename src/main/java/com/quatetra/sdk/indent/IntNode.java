/*
 * Heading span that makes text bold and multiplies the current text size by a per-level factor. It
 * does this during both measuring and drawing, so the line height matches the drawn glyphs.
 */
package com.quatetra.sdk.indent;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.quatetra.sdk.style.SpanStyle;

/**
 * 标题：粗体，字号按级别 1-6 缩放（超出范围取最近的级别）
 */
public class IntNode extends MetricAffectingSpan {
    private static final float[] SCALES = {2f, 1.5f, 1.17f, 1f, .83f, .67f};

    public final int level;

    public IntNode(SpanStyle style, int level) {
        this.level = level;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        paint.setFakeBoldText(true);
        // The level is clamped to 1..6 and then used as an index minus one: level 2 turns 16 px
        // into 24 px, level 0 uses 2x and level 9 uses 0.67x.
        paint.setTextSize(paint.getTextSize() * SCALES[Math.max(1, Math.min(level, 6)) - 1]);
    }
}
