/*
 * Wraps a GestureDetector and forwards its callbacks to a MyGestureListener, adding onTranslate
 * for drags and onActionUp at the end of each gesture. onTouchEvent clears the moved and flung
 * flags on ACTION_DOWN, feeds the detector a copy of each event shifted into screen coordinates,
 * and after the detector has handled an up or cancel reports whether a drag or an accepted fling
 * took place. The two flags are shared between the detector callbacks and onTouchEvent and only
 * describe the current gesture.
 */
package com.quatetra.common.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drag-and-fling detection for a view that moves with the finger (the floating ball).
 * <p>
 * Events are handed to an android GestureDetector in screen coordinates (raw x/y), because the
 * view's own coordinates move along with it: in those, a drag would look like no movement and a
 * fling would have no velocity. The GestureDetector follows the focus point of all pointers, so
 * putting down or lifting a second finger does not make the view jump.
 * <ul>
 * <li>{@code onDown} and {@code onFling} of the listener are called as by GestureDetector;
 * velocities are in screen pixels per second.</li>
 * <li>{@code onTranslate(dx, dy)} gives each movement in screen pixels, once the touch slop is
 * passed; the first call includes the slop, so the view catches up with the finger.</li>
 * <li>{@code onActionUp(moved)} comes on ACTION_UP or ACTION_CANCEL, after a fling's
 * {@code onFling}; {@code moved} is true when the pointer was dragged or flung, false for a
 * tap.</li>
 * </ul>
 */
public class DoubleFingerGestureDetector {
    private final MyGestureListener mListener;
    private final GestureDetector mDetector;

    /**
     * Set by onScroll once the touch slop is passed; cleared on each ACTION_DOWN.
     */
    private boolean mMoved;
    /**
     * Holds the listener's own onFling result, so a fling the listener declines does not by itself
     * count as moved.
     */
    private boolean mFlung;

    public DoubleFingerGestureDetector(Context context, MyGestureListener listener) {
        mListener = listener;
        // A plain OnGestureListener, so that no double-tap handling changes what ACTION_UP does.
        mDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return mListener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                mListener.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return mListener.onSingleTapUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives last minus current; the listener gets the movement.
                mMoved = true;
                mListener.onTranslate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mListener.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mFlung = mListener.onFling(e1, e2, velocityX, velocityY);
                return mFlung;
            }
        });
        // A long press would stop the scroll and fling reports of a slow drag.
        mDetector.setIsLongpressEnabled(false);
    }

    /**
     * Feeds one touch event.
     *
     * @return always true, so the view keeps receiving the rest of the gesture
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mMoved = false;
            mFlung = false;
        }

        MotionEvent screenEvent = MotionEvent.obtain(event);
        // Example: with the view at screen x 300 and a touch at local x 20, raw x is 320, so the
        // copy is shifted by 300 and the detector sees 320. getRawX reads the first pointer, so
        // all pointers in the copy shift by that same amount.
        screenEvent.offsetLocation(event.getRawX() - event.getX(), event.getRawY() - event.getY());
        mDetector.onTouchEvent(screenEvent);
        // The copy came from obtain and goes back to the pool once the detector has finished with
        // it.
        screenEvent.recycle();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Called after the detector has processed the up event, so a fling it reports on that
            // event has already set mFlung; a cancelled gesture with no movement reports false,
            // like a tap.
            mListener.onActionUp(mMoved || mFlung);
        }
        return true;
    }

    /**
     * Extends SimpleOnGestureListener, so every gesture callback defaults to doing nothing and
     * returning false; subclasses override onTranslate, onActionUp and whichever of those they
     * need.
     */
    public static class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * @param dx movement along x in screen pixels since the last call
         * @param dy movement along y in screen pixels since the last call
         */
        public void onTranslate(float dx, float dy) {
        }

        /**
         * @param moved true when the gesture was a drag or a fling, false for a tap
         */
        public void onActionUp(boolean moved) {
        }
    }
}
