/*
 * Draws a short text marker, such as a bullet or list number, in a paragraph's leading margin on
 * the first line of the span. The margin is the wider of the marker's measured width and
 * style.blockMargin. drawLeadingMargin stores the measured width in textWidth and getLeadingMargin
 * reads it, so before the first draw the margin is just blockMargin.
 */
package com.quatetra.sdk.indent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.quatetra.sdk.style.SpanStyle;

public class TextMarginSpan implements LeadingMarginSpan {

    public final SpanStyle style;
    public final Paint paint = SpanPaints.paint();
    public final String text;

    public int textWidth;

    public TextMarginSpan(SpanStyle style, String text) {
        this.style = style;
        this.text = text;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // first is true at every paragraph start inside the span, so the check below also requires
        // the line to begin where the span itself begins.
        if (!first) {
            return;
        }

        // only draw on the line where this span starts
        if (!(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) != start) {
            return;
        }

        // copy style
        paint.set(p);

        // set color
        int color = style.markerColor;
        // 0 means unset, so the marker keeps the text color.
        if (color == 0) {
            color = paint.getColor();
        }

        paint.setColor(color);

        // set size
        int size = style.markerStrokeWidth;
        if (size != 0) {
            paint.setStrokeWidth(size);
        }

        // compute gap
        int textWidth = (int) (paint.measureText(this.text) + 0.5f);
        int gap = style.blockMargin;
        // textWidth is reset to 0 when the marker fits in blockMargin, so getLeadingMargin falls
        // back to blockMargin.
        if (textWidth > gap) {
            gap = textWidth;
            this.textWidth = textWidth;
        } else {
            this.textWidth = 0;
        }

        final int startX;
        // With gap 40 and marker width 12, left-to-right text with x 0 starts at 28 and ends at
        // the far edge of the gap. Right-to-left text with x 300 gives 300 - 40 + 28 = 288, so the
        // marker ends at x.
        if (dir > 0) {
            startX = x + gap * dir - textWidth;
        } else {
            startX = x + (dir * gap) + (gap - textWidth);
        }

        c.drawText(this.text, startX, baseline, paint);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return Math.max(textWidth, style.blockMargin);
    }
}
