/*
 * Draws a filled horizontal bar, such as a divider, centered between a line's top and bottom and
 * running from the margin position to the canvas edge in the paragraph's direction. It adds no
 * indent, because getLeadingMargin returns 0, and it reuses the same Paint and Rect fields on
 * every draw.
 */
package com.quatetra.sdk.indent;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import com.quatetra.sdk.style.SpanStyle;

import io.noties.markwon.utils.ColorUtils;

public class BarMarginSpan implements LeadingMarginSpan {

    public final SpanStyle style;
    public final Rect bounds = SpanPaints.rect();
    public final Paint paint = SpanPaints.paint();

    public BarMarginSpan(SpanStyle style) {
        this.style = style;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        int middle = top + (bottom - top) / 2;

        // Copying the text paint first resets the reused paint on each draw and supplies the text
        // color and stroke width as defaults.
        paint.set(p);

        // set color
        int color = style.barColor;
        // A barColor of 0 means unset, so the bar uses the text color passed through
        // ColorUtils.applyAlpha with 25.
        if (color == 0) {
            color = ColorUtils.applyAlpha(paint.getColor(), 25);
        }

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // set size
        int height = style.barHeight;
        // A negative barHeight keeps the stroke width taken from the text paint, while 0 is
        // applied as given.
        if (height >= 0) {
            paint.setStrokeWidth(height);
        }

        // compute dst rect
        height = (int) (paint.getStrokeWidth() + 0.5f);
        // Half the height is rounded up, so odd heights grow by one pixel: height 3 gives
        // halfHeight 2 and a bar 4 pixels tall.
        int halfHeight = (int) ((height / 2f) + 0.5f);

        int left;
        int right;
        // In left-to-right text the bar spans from x to the right canvas edge. In right-to-left
        // text it reaches a full canvas width leftward from x, and only the part inside the canvas
        // shows.
        if (dir > 0) {
            left = x;
            right = c.getWidth();
        } else {
            left = x - c.getWidth();
            right = x;
        }

        bounds.set(left, middle - halfHeight, right, middle + halfHeight);
        c.drawRect(bounds, this.paint);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }
}
