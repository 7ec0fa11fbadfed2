/*
 * Grows the touch target of a view by installing a TouchDelegate on its parent. A layout-change
 * listener rebuilds the delegate each time the view is laid out again, and an immediate pass
 * covers a view that is already laid out. The callback decides how far the hit rectangle grows.
 */
package com.quatetra.common.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class TouchUtils {

    /**
     * Makes a small view, such as a check box, react to touches around it: once the view is laid
     * out, its parent gets a TouchDelegate for the view's hit rectangle grown by the callback.
     * A parent holds one TouchDelegate, so this replaces any other delegate on it.
     */
    public static void expandTouchableArea(final View view, final SimpleTouchableAreaCallback callback) {
        // The listener is never removed, so the enlarged area follows later moves and resizes of
        // the view.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                applyTouchDelegate(view, callback);
            }
        });
        // A layout that already happened fires no change event, so without this call the delegate
        // would only appear after the next layout.
        if (view.isLaidOut()) {
            applyTouchDelegate(view, callback);
        }
    }

    private static void applyTouchDelegate(View view, SimpleTouchableAreaCallback callback) {
        // A root view's parent is not a View and cannot hold a delegate, so in that case nothing
        // is installed.
        if (!(view.getParent() instanceof View)) {
            return;
        }
        View parent = (View) view.getParent();
        Rect area = new Rect();
        view.getHitRect(area);
        callback.expand(view, area);
        parent.setTouchDelegate(new TouchDelegate(area, view));
    }

    /** Gives the expansion: by default 10 dp on every side. */
    public static class SimpleTouchableAreaCallback {
        private static final float EXPAND_DP = 10;

        /**
         * @param view the view whose area is expanded
         * @param area the view's hit rectangle in its parent's coordinates, grown in place
         */
        public void expand(View view, Rect area) {
            // Converts dp to pixels, rounded to the nearest whole pixel: density 3 gives 10 * 3 +
            // 0.5 = 30.5, cast to 30; density 1.5 gives 15.5, cast to 15.
            int px = (int) (EXPAND_DP * view.getResources().getDisplayMetrics().density + 0.5f);
            // Negative insets grow the rectangle by px on each side, so a 48 x 48 hit rect at
            // density 3 becomes 108 x 108.
            area.inset(-px, -px);
        }
    }
}
