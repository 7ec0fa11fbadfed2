/*
 * Drives a two-phase fade of the ball's red dot from an animator's value: the dot fades out over
 * the first half, then jumps to the stored end position and fades back in.
 */
package com.quatetra.sdk.floating;

import android.animation.ValueAnimator;

public class FadeMoveUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final FloatingBallView floatView;
  public final float[] endPosition;

  public FadeMoveUpdateListener(FloatingBallView floatView, float[] endPosition) {
    this.floatView = floatView;
    this.endPosition = endPosition;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    float value = (Float) animation.getAnimatedValue();
    // At value 0.25 the alpha is 0.5, and at 0.75, after the jump, it is 0.5 again.
    if (value < 0.5) {
      floatView.redDot.setAlpha((0.5f - value) * 2);
    } else {
      floatView.redDot.setX(endPosition[0]);
      floatView.redDot.setY(endPosition[1]);
      floatView.redDot.setAlpha((value - 0.5f) * 2);
    }
  }
}
