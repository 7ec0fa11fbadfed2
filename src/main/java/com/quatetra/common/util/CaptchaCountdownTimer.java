/*
 * A countdown driven by a main-looper Handler that posts mTick once a second. start resets the
 * remaining seconds and shows them; each tick then counts down one and either reschedules itself
 * or ends by restoring the button. The button is held weakly and swapped through setTextView, so
 * the count carries on when the button is replaced or collected; showRemaining and restore skip
 * quietly when no button is reachable.
 */
package com.quatetra.common.util;

import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * Locks a "send captcha" button for a number of seconds and shows the seconds left on it.
 * <p>
 * Meant to be held in a static field: the countdown lives in this object, not in the button, so
 * a dialog created while it runs calls {@link #setTextView(Button)} and its new button at once
 * shows the remaining time and stays disabled until the end. Runs on the main thread.
 */
public class CaptchaCountdownTimer {
    private final long mSeconds;
    /**
     * Bound to the main looper, so ticks run on the main thread whichever thread calls start.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts as an empty reference, so showing and restoring do nothing until setTextView is
     * called.
     */
    private WeakReference<Button> mButtonRef = new WeakReference<>(null);
    private CharSequence mOriginalText;
    private float mOriginalTextSize;
    private float mCountdownTextSize;

    private long mRemaining;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemaining--;
            // Example: start with 3 shows 3s, one second later 2s, then 1s, and the third tick
            // reaches 0 and restores the button without ever showing 0s.
            if (mRemaining <= 0) {
                mRunning = false;
                restore();
            } else {
                showRemaining();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * @param seconds length of the countdown
     */
    public CaptchaCountdownTimer(long seconds) {
        mSeconds = seconds;
    }

    /**
     * Points the timer at the current button. Its text and text size are kept to be restored at
     * the end; while a countdown runs the button shows it right away.
     */
    public void setTextView(Button button) {
        // Passing the same button again is ignored, so its countdown text is not captured as the
        // original text.
        if (button == mButtonRef.get()) {
            return;
        }
        mButtonRef = new WeakReference<>(button);
        mOriginalText = button.getText();
        mOriginalTextSize = button.getTextSize();
        if (mRunning) {
            showRemaining();
        }
    }

    /**
     * @param px text size in pixels used while counting down; 0 keeps the button's own size
     */
    public void setCountdownTextSize(float px) {
        mCountdownTextSize = px;
        if (mRunning) {
            showRemaining();
        }
    }

    /** Starts (or restarts) the countdown from the full length. */
    public void start() {
        // Removing any pending tick first keeps a restart from running two ticks a second.
        mHandler.removeCallbacks(mTick);
        mRemaining = mSeconds;
        // A length of zero or less never starts, and the button is left as it is.
        if (mRemaining <= 0) {
            return;
        }
        mRunning = true;
        showRemaining();
        mHandler.postDelayed(mTick, 1000);
    }

    private void showRemaining() {
        Button button = mButtonRef.get();
        if (button == null) {
            return;
        }
        button.setEnabled(false);
        if (mCountdownTextSize > 0) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCountdownTextSize);
        }
        button.setText(mRemaining + "s");
    }

    private void restore() {
        Button button = mButtonRef.get();
        if (button == null) {
            return;
        }
        button.setText(mOriginalText);
        // Restored in pixels, the unit getTextSize returned when the original size was saved.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalTextSize);
        button.setEnabled(true);
    }
}
