/*
 * Factory for drawing objects: each call returns a new Rect or a new anti-aliased Paint, so
 * callers never share one.
 */
package com.quatetra.sdk.indent;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * span 绘制用的对象
 */
public class SpanPaints {

    public static Rect rect() {
        return new Rect();
    }

    public static Paint paint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
