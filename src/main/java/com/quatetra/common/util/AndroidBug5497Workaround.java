/*
 * Each instance is created by assistView and stays alive only through its global layout listener,
 * which calls resize on every layout pass. resize compares the window's visible bottom with the
 * screen height and sets the view's layout height either to the space above the keyboard or back
 * to the height it started with.
 */
package com.quatetra.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a view (typically a WebView) above the soft keyboard where the window is not resized for
 * it (Android issue 5497, full-screen and some dialog windows): when the visible part of the
 * window shrinks by more than a quarter of the screen, the view's height is cut to end at the
 * visible bottom; when the keyboard goes, the original height comes back.
 */
public class AndroidBug5497Workaround {

    public static void assistView(View view) {
        new AndroidBug5497Workaround(view);
    }

    private final View mView;
    private final int mOriginalHeight;
    private final Rect mVisibleFrame = new Rect();
    private final int[] mLocation = new int[2];
    private int mLastVisibleBottom = -1;
    private int mFullHeight;

    private AndroidBug5497Workaround(View view) {
        mView = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The height at setup, for example MATCH_PARENT, is what comes back when the keyboard
        // hides; a view without layout params falls back to MATCH_PARENT.
        mOriginalHeight = params != null ? params.height : ViewGroup.LayoutParams.MATCH_PARENT;
        // The observer of a view not yet attached is merged into the window's on attach.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params == null || !mView.isAttachedToWindow()) {
            return;
        }
        mView.getWindowVisibleDisplayFrame(mVisibleFrame);
        int visibleBottom = mVisibleFrame.bottom;
        int screenHeight = mView.getResources().getDisplayMetrics().heightPixels;
        // Example: on a 2000 px screen the keyboard counts as shown once the visible bottom is
        // above 1500, that is, more than 500 px are hidden.
        boolean keyboardShown = screenHeight - visibleBottom > screenHeight / 4;
        if (!keyboardShown && params.height == mOriginalHeight) {
            // Re-measured only while the keyboard is hidden and the original height is in force,
            // so a height this class cut is never taken as the full height.
            mFullHeight = mView.getHeight();
        }
        // Act only when the visible frame changes, so the relayout caused here does not loop.
        if (visibleBottom == mLastVisibleBottom) {
            return;
        }
        mLastVisibleBottom = visibleBottom;

        int height = mOriginalHeight;
        if (keyboardShown) {
            mView.getLocationOnScreen(mLocation);
            // Example: with the view's top at 200 and the visible bottom at 1200, 1000 px are
            // left; a view 1600 px tall is cut to 1000, while an 800 px view keeps its height.
            int available = visibleBottom - mLocation[1];
            // Cut only when the keyboard covers part of the view at its full height.
            if (available > 0 && available < mFullHeight) {
                height = available;
            }
        }
        // Layout params are set only on a real change, which avoids an extra layout pass.
        if (params.height != height) {
            params.height = height;
            mView.setLayoutParams(params);
        }
    }
}
