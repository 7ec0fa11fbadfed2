/*
 * Calls the two leading-margin spans directly, as a Layout would, with fixed line bounds (top 0,
 * baseline 30, bottom 40) on a 200 x 40 bitmap. The text span is checked through the x of each
 * drawText call and through its own paint. The bar span is checked through its bounds and the
 * pixels it leaves on the bitmap.
 */
package com.quatetra.sdk.indent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;

import com.quatetra.sdk.style.SpanStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarginSpansTest {

    // records the x of each drawn text
    private static class TextCanvas extends Canvas {
        /**
         * Holds one entry per drawText call, in call order, so index n is the x of the n-th marker
         * drawn.
         */
        final List<Float> xs = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            xs.add(x);
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    public void textMarginSpan() {
        SpanStyle style = new SpanStyle();
        style.blockMargin = 100;
        style.markerColor = Color.RED;
        TextMarginSpan span = new TextMarginSpan(style, "12.\u00A0");
        SpannableString text = new SpannableString("item\nmore");
        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Paint p = new Paint();
        p.setTextSize(20);
        TextCanvas c = new TextCanvas();

        span.drawLeadingMargin(c, p, 0, 1, 0, 30, 40, text, 0, 5, true, null);
        // The marker width is rounded half up to compare with whole-pixel positions: drawn from x
        // = 0 the marker lands at 100 - width, and drawn from x = 150 right to left it lands at
        // 150 - width.
        int width = (int) (span.paint.measureText("12.\u00A0") + 0.5f);
        assertTrue(width > 0 && width < 100);
        assertEquals(100 - width, c.xs.get(0), 0f);
        assertEquals(Color.RED, span.paint.getColor());
        assertEquals(100, span.getLeadingMargin(true));
        span.drawLeadingMargin(c, p, 150, -1, 0, 30, 40, text, 0, 5, true, null);
        assertEquals(150 - width, c.xs.get(1), 0f);

        // not the span's first line, or not a line start: nothing drawn
        span.drawLeadingMargin(c, p, 0, 1, 0, 30, 40, text, 5, 9, true, null);
        span.drawLeadingMargin(c, p, 0, 1, 0, 30, 40, text, 0, 5, false, null);
        // A plain String carries no spans at all, and nothing is drawn for it either.
        span.drawLeadingMargin(c, p, 0, 1, 0, 30, 40, "plain", 0, 5, true, null);
        assertEquals(2, c.xs.size());

        // a margin narrower than the text grows to the text width
        style.blockMargin = 2;
        // With blockMargin 2 the marker is wider than the margin, so the margin becomes the marker
        // width and the marker starts at 0 (margin 100 becomes width, and x 100 - width becomes
        // 0).
        span.drawLeadingMargin(c, p, 0, 1, 0, 30, 40, text, 0, 5, true, null);
        assertEquals(width, span.getLeadingMargin(true));
        assertEquals(0f, c.xs.get(2), 0f);
    }

    @Test
    public void barMarginSpan() {
        SpanStyle style = new SpanStyle();
        style.barColor = Color.BLUE;
        style.barHeight = 3;
        BarMarginSpan span = new BarMarginSpan(style);
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(Color.BLACK);

        // The line's middle is (0 + 40) / 2 = 20, and barHeight 3 gives rows 18 to 22, running
        // from x = 20 to the canvas width of 200.
        span.drawLeadingMargin(c, p, 20, 1, 0, 30, 40, "---", 0, 3, true, null);
        assertEquals(new Rect(20, 18, 200, 22), span.bounds);
        assertEquals(Color.BLUE, bitmap.getPixel(100, 20));
        // Pixel (10, 20) lies left of x and pixel (100, 5) lies above the bar; both stay untouched
        // (0 is transparent).
        assertEquals(0, bitmap.getPixel(10, 20));
        assertEquals(0, bitmap.getPixel(100, 5));
        // The bar takes no indent, so the leading margin is 0.
        assertEquals(0, span.getLeadingMargin(true));

        // right to left, colour from the text at alpha 25, stroke width kept
        style.barColor = 0;
        style.barHeight = -1;
        p.setStrokeWidth(8);
        // Right to left, the bar runs 200 px back from x = 180 to -20. With barHeight -1, the
        // stroke width of 8 sets the height: rows 16 to 24 around the middle at 20.
        span.drawLeadingMargin(c, p, 180, -1, 0, 30, 40, "---", 0, 3, true, null);
        assertEquals(new Rect(-20, 16, 180, 24), span.bounds);
        assertEquals(Color.argb(25, 0, 0, 0), span.paint.getColor());
    }
}
