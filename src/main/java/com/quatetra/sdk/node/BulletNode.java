/*
 * Leading-margin span that reserves style.blockMargin pixels on every line of its text and draws a
 * list marker only on the line where the span begins. The marker uses a reused Paint that copies
 * the text paint on each call, then applies the style's marker overrides.
 */
package com.quatetra.sdk.node;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.quatetra.sdk.indent.SpanPaints;
import com.quatetra.sdk.style.SpanStyle;

/**
 * 无序列表项标记，画在 blockMargin 宽的缩进中央：级别 0 实心圆，1 空心圆，更深为实心方块
 */
public class BulletNode implements LeadingMarginSpan {

    public final SpanStyle style;
    public final int level;
    public final Paint paint = SpanPaints.paint();

    public BulletNode(SpanStyle style, int level) {
        this.style = style;
        this.level = level;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // only on the line where this span starts
        if (!first || !(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) {
            // first is true on the first line of every paragraph, so the span-start check keeps a
            // span covering several paragraphs from drawing more than one marker.
            return;
        }

        paint.set(p);
        if (style.markerColor != 0) {
            paint.setColor(style.markerColor);
        }
        if (style.markerStrokeWidth != 0) {
            paint.setStrokeWidth(style.markerStrokeWidth);
        }

        // a third of the text height, centred in the margin and on the text
        final float side = Math.max(1f, (paint.descent() - paint.ascent()) / 3f);
        // dir is -1 for right-to-left text, so the centre moves left of x instead; with
        // blockMargin 40 and x 0, cx is 20 or -20.
        final float cx = x + dir * style.blockMargin / 2f;
        // ascent is negative, so this is the middle of the glyph box: ascent -30 and descent 9
        // give cy = baseline - 10.5 and side = 39 / 3 = 13.
        final float cy = baseline + (paint.ascent() + paint.descent()) / 2f;
        final float half = side / 2f;

        // Only level 1 is stroked, with markerStrokeWidth when set; levels below 1, negatives
        // included, also get filled circles.
        paint.setStyle(level == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        if (level <= 1) {
            c.drawCircle(cx, cy, half, paint);
        } else {
            c.drawRect(cx - half, cy - half, cx + half, cy + half, paint);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same margin on first and wrapped lines keeps wrapped text aligned.
        return style.blockMargin;
    }
}
