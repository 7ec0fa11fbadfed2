/*
 * Interpolator that shapes motion along a path as a gravity-like arc, split at the path's first
 * turning point. The constructor searches the PathMeasure for the first distance where x or y
 * changes direction, and stores it as a fraction of the path length. getInterpolation then joins
 * two sine segments at that fraction, falling back to a DecelerateInterpolator when no turning
 * point is found. maxHeight relative to tall sets the angle a, which steepens or flattens both
 * segments.
 */
package com.quatetra.sdk.self.widget;

import android.graphics.PathMeasure;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 仿重力坐标插值器。
 */
public class GravityInterpolator implements Interpolator {

    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Sine angles and values fixed from a in the constructor; the two segments pass through (0,0),
     * (r,r) and (1,1), where r is the turning point fraction.
     */
    private final double bEpMaxRadius;
    private final double bEpMaxValue;
    private final double aEpMinRadius;
    private final double aEpMaxRadius;
    private final double aEpMinValue;
    private final double aEpSinPeriod;
    private final double aEpSinValueHeight;
    /**
     * Null when the search finds no turning point.
     */
    private Float extremePointRatio;

    public GravityInterpolator(PathMeasure pathMeasure, float maxHeight, float tall) {
        // a runs from 0 when maxHeight equals tall to π/4 when maxHeight is 0; with a = π/4, both
        // segments are flat at the turning point.
        double a = (1 - maxHeight / tall) * Math.PI * 0.25;

        // 计算插值曲线最大值和最小值
        bEpMaxRadius = a + Math.PI * 0.25;
        bEpMaxValue = Math.sin(bEpMaxRadius);
        aEpMinRadius = -a - Math.PI * 0.25;
        aEpMaxRadius = Math.PI * 0.5;
        aEpMinValue = Math.sin(aEpMinRadius);
        aEpSinPeriod = aEpMaxRadius - aEpMinRadius;
        aEpSinValueHeight = 1 - aEpMinValue;

        // 将极值点计算转换为PathMeasure计算
        float maxProgress = pathMeasure.getLength();
        // Each round narrows the range to two tenths: a length of 1000 gives 200, then 40, then 8,
        // whose midpoint is taken.
        float[] points = evaluateExtremePoint(pathMeasure, 0, maxProgress, 10);
        if (points != null) {
            points = evaluateExtremePoint(pathMeasure, points[0], points[1], 10);
            if (points != null) {
                points = evaluateExtremePoint(pathMeasure, points[0], points[1], 10);
                if (points != null) {
                    // 三次缩小范围后区间两端十分接近
                    extremePointRatio = (points[0] + points[1]) / 2 / maxProgress;
                }
            }
        }
    }

    /**
     * Samples the path at piece even steps from startProgress and returns the range spanning the
     * first sample that is a strict local maximum or minimum in x or y; equal neighbours do not
     * count.
     */
    private float[] evaluateExtremePoint(PathMeasure pathMeasure, float startProgress, float endProgress, int piece) {
        float maxProgress = endProgress - startProgress;

        // 默认用到的变量
        float[] point1 = new float[2];
        float[] point2 = new float[2];
        float[] point3 = new float[2];
        float[] tan = new float[2];

        // 初始化前两个点
        pathMeasure.getPosTan(startProgress, point1, tan);
        pathMeasure.getPosTan(startProgress + maxProgress / piece * 1, point2, tan);

        // 遍历后续的点并判断是否是极值点（x轴或y轴）
        for (int i = 2; i < piece; i++) {
            float currentProgress = startProgress + i * maxProgress / piece;
            pathMeasure.getPosTan(currentProgress, point3, tan);
            boolean xd = (point1[0] < point2[0] && point2[0] > point3[0]) || (point1[0] > point2[0] && point2[0] < point3[0]);
            boolean yd = (point1[1] < point2[1] && point2[1] > point3[1]) || (point1[1] > point2[1] && point2[1] < point3[1]);
            if (xd || yd) {
                // 返回极值点前后的区间
                return new float[]{startProgress + maxProgress * (i - 2) / piece, currentProgress};
            } else {
                // 以滑动窗口形式遍历下一个
                float[] temp = point1;
                point1 = point2;
                point2 = point3;
                point3 = temp;
            }
        }

        // 均未找到极值点
        return null;
    }

    @Override
    public float getInterpolation(float input) {
        if (extremePointRatio == null) {
            return decelerateInterpolator.getInterpolation(input);
        }

        // Example with a = 0 and r = 0.5: input 0.25 gives sin(π/8) / sin(π/4) × 0.5 ≈ 0.271.
        if (input < extremePointRatio) {
            // Math.sin(前半段弧度最大值 * 输入 / 占比) / Math.sin(前半段弧度最大值) * 占比
            return (float) (Math.sin(input / extremePointRatio * bEpMaxRadius) / bEpMaxValue * extremePointRatio);
        } else {
            // ((Math.sin(后半段弧度最小值 + 后半段正弦周期 * (输入 - 占比) / (1 - 占比)) - Math.sin(后半段弧度最小值)) / (1 - Math.sin(后半段弧度最小值))) * (1 - 占比) + 占比
            return (float) ((Math.sin((input - extremePointRatio) / (1 - extremePointRatio) * aEpSinPeriod + aEpMinRadius) - aEpMinValue) / aEpSinValueHeight) * (1 - extremePointRatio) + extremePointRatio;
        }
    }
}
