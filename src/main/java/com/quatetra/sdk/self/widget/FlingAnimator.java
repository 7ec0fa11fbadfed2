/*
 * Moves a view along a path from its current position toward a predicted fling point and on to the
 * edge position that FloatingViewConstraint gives for that prediction. The constructor builds the
 * path once and loads it into a PathMeasure. Each animated value from 0 to 1 is then passed to
 * calculatePosition, which returns the point at that fraction of the path length.
 */
package com.quatetra.sdk.self.widget;

import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

public class FlingAnimator extends ValueAnimator {

    private final Path mPath = new Path();
    private final PathMeasure mPathMeasure = new PathMeasure();

    /**
     * Reused by calculatePosition, so each call overwrites the array it returned before.
     */
    private final float[] pos = new float[2];
    private final float[] tan = new float[2];

    public FlingAnimator(int constraintType, float[] layoutSize, float[] viewSize, float[] curPos, float[] predictPos) {
        setFloatValues(0f, 1f);

        // 默认使用减速插值器
        setInterpolator(new DecelerateInterpolator());

        // 预测位置对应的贴边位置
        float[] edgePos = FloatingViewConstraint.getEdgePosition(constraintType, layoutSize, viewSize, predictPos[0], predictPos[1]);

        // 视图位置可到达的区域
        RectF boundaries = new RectF(0, 0, layoutSize[0] - viewSize[0], layoutSize[1] - viewSize[1]);

        // The reachable area is where the view's top-left can sit fully inside the layout; e.g. a
        // 1080x1920 layout and a 60x60 view give 0..1020 by 0..1860.
        if (!boundaries.contains(predictPos[0], predictPos[1])) {
            // 如果predict不在这个区域，就要截取start到predict与四边的交点
            float cf = curPos[0] * (predictPos[1] - curPos[1]) - curPos[1] * (predictPos[0] - curPos[0]);

            // The line through start and predict is x*dy - y*dx = cf. These are its crossings with
            // the boundaries' x = right, x = 0, y = bottom and y = 0, in that order.
            float[][] availablePoints = {
                    {boundaries.right, (boundaries.right * (predictPos[1] - curPos[1]) - cf) / (predictPos[0] - curPos[0])},
                    {0, -cf / (predictPos[0] - curPos[0])},
                    {(boundaries.bottom * (predictPos[0] - curPos[0]) + cf) / (predictPos[1] - curPos[1]), boundaries.bottom},
                    {cf / (predictPos[1] - curPos[1]), 0}
            };

            // 方向区域，包含start到predict的线
            RectF directionRegion = new RectF(curPos[0], curPos[1], predictPos[0], predictPos[1]);
            // sort() orders the corners whatever the fling direction. A purely horizontal or
            // vertical fling gives an empty rect, whose contains() is false, so the prediction is
            // kept.
            directionRegion.sort();

            // The first crossing inside both rectangles (the boundaries with their right and bottom
            // edges) replaces predictPos. If none qualifies, the original predicted point is kept.
            for (float[] availablePoint : availablePoints) {
                if (availablePoint[0] >= 0 && availablePoint[0] <= boundaries.right &&
                        availablePoint[1] >= 0 && availablePoint[1] <= boundaries.bottom &&
                        directionRegion.contains(availablePoint[0], availablePoint[1])) {
                    predictPos = availablePoint;
                    break;
                }
            }

            // The path runs from the start to the clipped crossing, then to the edge position
            // computed from the unclipped prediction.
            mPath.moveTo(curPos[0], curPos[1]);
            mPath.lineTo(predictPos[0], predictPos[1]);
            mPath.lineTo(edgePos[0], edgePos[1]);

            mPathMeasure.setPath(mPath, false);
        } else {
            mPath.moveTo(curPos[0], curPos[1]);
            // The prediction is only a control point, so the curve bends toward it and ends on the
            // edge.
            mPath.quadTo(predictPos[0], predictPos[1], edgePos[0], edgePos[1]);

            mPathMeasure.setPath(mPath, false);

            // 如果起点与终点在预测点处的夹角小于60度，改用GravityInterpolator
            float[] vec1 = {curPos[0] - predictPos[0], curPos[1] - predictPos[1]};
            float[] vec2 = {edgePos[0] - predictPos[0], edgePos[1] - predictPos[1]};

            float vec1v = (float) Math.sqrt(vec1[0] * vec1[0] + vec1[1] * vec1[1]);
            float vec2v = (float) Math.sqrt(vec2[0] * vec2[0] + vec2[1] * vec2[1]);

            // This is the angle at the prediction. E.g. start (100,500), predict (300,500) and
            // edge (300,0) give vectors (-200,0) and (0,-500), which is 90 degrees, so the
            // decelerate interpolator stays.
            double degree = Math.toDegrees(Math.acos((vec1[0] * vec2[0] + vec1[1] * vec2[1]) / (vec1v * vec2v)));

            if (degree < 60) {
                setInterpolator(new GravityInterpolator(mPathMeasure, (float) degree, 60));
            }
        }
    }

    public float[] calculatePosition(float progress) {
        float pathLength = mPathMeasure.getLength();
        // With a 400 px path, progress 0.5 gives the point 200 px along.
        mPathMeasure.getPosTan(pathLength * progress, pos, tan);

        return pos;
    }
}
