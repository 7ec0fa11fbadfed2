package com.quatetra.sdk.floating;

import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Sine ease-in up to the first turning point of the path, then a sine ease-out to the end. Falls
 * back to a decelerate interpolator when no turning point is found.
 */
public class PathEaseInterpolator implements Interpolator {
  public final Interpolator fallback = new DecelerateInterpolator();
  public final double startAngle;
  public final double startSin;
  public final double endAngle;
  public final double peakAngle;
  public final double endSin;
  public final double angleRange;
  public final double sinRange;
  public Float midPoint;

  public PathEaseInterpolator(PathMeasure pathMeasure, float endX, float endY) {
    // Equal endX and endY give zero offset, so the ease-in follows sine up to π/4 and the ease-out
    // runs from -π/4 to π/2.
    double offset = (1 - endX / endY) * (Math.PI / 4);
    startAngle = Math.PI / 4 + offset;
    startSin = Math.sin(startAngle);
    endAngle = -(Math.PI / 4) - offset;
    peakAngle = Math.PI / 2;
    endSin = Math.sin(endAngle);
    angleRange = peakAngle - endAngle;
    sinRange = 1.0 - endSin;
    float pathLength = pathMeasure.getLength();
    // Narrow the turning point down three times for a finer estimate.
    float[] turningPoint = findTurningPoint(pathMeasure, 0, pathLength, 10);
    if (turningPoint != null) {
      // Each pass returns a window two steps wide, so a path 1000 long narrows to 200, then 40,
      // then 8.
      turningPoint = findTurningPoint(pathMeasure, turningPoint[0], turningPoint[1], 10);
      if (turningPoint != null) {
        turningPoint = findTurningPoint(pathMeasure, turningPoint[0], turningPoint[1], 10);
        if (turningPoint != null) {
          midPoint =
              ((turningPoint[0] + turningPoint[1]) / 2) / pathLength;
        }
      }
    }
  }

  /**
   * Samples the path between the two distances and returns the sub-range holding the first local
   * extremum in x or y, or null if there is none.
   */
  public final float[] findTurningPoint(PathMeasure pathMeasure, float startDistance, float endDistance, int steps) {
    float range = endDistance - startDistance;
    float[] a = new float[2];
    float[] b = new float[2];
    float[] c = new float[2];
    float[] unused = new float[2];

    pathMeasure.getPosTan(startDistance, a, unused);
    float stepCount = steps;
    pathMeasure.getPosTan(1.0f * range / stepCount + startDistance, b, unused);

    // Samples run only up to step nine. A hit returns the samples on either side of the extremum,
    // and the strict comparisons mean a flat run never counts.
    for (int i = 2; i < 10; i++) {
      float distance = i * range / stepCount + startDistance;
      pathMeasure.getPosTan(distance, c, unused);
      if ((a[0] < b[0] && b[0] > c[0]) || (a[0] > b[0] && b[0] < c[0])
          || (a[1] < b[1] && b[1] > c[1]) || (a[1] > b[1] && b[1] < c[1])) {
        return new float[] {startDistance + range * (i - 2) / stepCount, distance};
      }
      // Shift the window forward one sample and reuse the oldest buffer for the next c.
      float[] temp = c;
      c = a;
      a = b;
      b = temp;
    }
    return null;
  }

  @Override
  public float getInterpolation(float input) {
    if (midPoint == null) {
      return fallback.getInterpolation(input);
    } else if (input < midPoint) {
      return (float)
              (Math.sin((input / midPoint) * startAngle) / startSin
              * midPoint);
    } else {
      // Both branches give midPoint at input == midPoint. This one reaches 1 at input 1, since
      // sin(π/2) - endSin equals sinRange.
      return (float)
          ((Math.sin(endAngle + ((input - midPoint) / (1 - midPoint)) * angleRange) - endSin)
                  / sinRange)
              * (1 - midPoint) + midPoint;
    }
  }
}
