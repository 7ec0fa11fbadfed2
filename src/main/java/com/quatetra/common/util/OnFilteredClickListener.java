/*
 * Filters out repeated clicks. The final onClick stamps each accepted click with the monotonic
 * elapsed-realtime clock, then calls the subclass's onFilteredClick. A dropped click does not move
 * the stamp, so a burst of taps cannot keep pushing the window forward.
 */
package com.quatetra.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks arriving within the interval after the last accepted one,
 * so a double tap does not, for example, send two requests.
 */
public abstract class OnFilteredClickListener implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL = 500;

    private final long mInterval;
    /**
     * -1 marks that no click has been accepted yet, so the very first click always passes whatever
     * the interval.
     */
    private long mLastClickTime = -1;

    public OnFilteredClickListener() {
        this(DEFAULT_INTERVAL);
    }

    /**
     * @param interval minimum time in milliseconds between two accepted clicks
     */
    public OnFilteredClickListener(long interval) {
        mInterval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // With the 500 ms default and clicks at 1000, 1300 and 1500 ms, 1000 passes, 1300 is
        // dropped (300 < 500) and 1500 passes (500 is not < 500).
        if (mLastClickTime >= 0 && now - mLastClickTime < mInterval) {
            return;
        }
        mLastClickTime = now;
        onFilteredClick(v);
    }

    public abstract void onFilteredClick(View v);
}
