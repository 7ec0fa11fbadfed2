/*
 * Builds an endlessly repeating integer animator that turns an ImageView in fixed steps rather
 * than smoothly.
 */
package com.quatetra.common.util;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class AnimUtils {

    /**
     * An endless spinner: the view turns once per {@code duration} ms in {@code steps} discrete
     * jumps of 360 / steps degrees, like a segmented progress wheel. The caller starts and
     * cancels it.
     */
    public static ValueAnimator newRotateProgressAnim(final ImageView view, final int steps, int duration) {
        // With a linear interpolator each value 0..steps-1 holds for 1/steps of the turn.
        ValueAnimator animator = ValueAnimator.ofInt(0, steps);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: with steps 8 the value runs 0 to 8, and the modulo maps the final 8 to
                // 0, so the end of one turn and the restart show the same angle and each step adds
                // 45 degrees. A steps of 0 would make the modulo throw ArithmeticException.
                int step = (int) animation.getAnimatedValue() % steps;
                view.setRotation(step * 360f / steps);
            }
        });
        return animator;
    }
}
