/*
 * Classifies a floating view's position into one of four edge regions and snaps it to that edge.
 * getRegion tests the view's centre against one of two partitions of the container.
 * getEdgePosition calls getRegion and moves the top-left onto that region's border, keeping the
 * other coordinate.
 */
package com.quatetra.sdk.self.widget;

public class FloatingViewConstraint {

    /**
     * Selects the partition used by getRegion; any other value makes getRegion return LEFT.
     */
    public static class Type {
        public static final int DIAGONAL = 0;
        public static final int TRAPEZOID = 1;
    }

    public static class Region {
        public static final int LEFT = 0;
        public static final int TOP = 1;
        public static final int RIGHT = 2;
        public static final int BOTTOM = 3;
    }

    public static int getRegion(int type, float[] containerSize, float[] viewSize, float posX, float posY) {
        float containerWidth = containerSize[0];
        float containerHeight = containerSize[1];

        float viewWidth = viewSize[0];
        float viewHeight = viewSize[1];

        // 中心点
        float centerX = posX + viewSize[0] / 2f;
        float centerY = posY + viewSize[1] / 2f;

        switch (type) {
            case Type.TRAPEZOID:
                // In a portrait container, TOP and BOTTOM are bands two view heights deep,
                // narrowed into trapezoids by 45-degree lines, and the rest is split at mid-width
                // into LEFT and RIGHT. E.g. in a 1080x1920 container with a 60 px view, centre
                // (540,100) has centerY < 120, t1 = 440 > 0 and t4 = -440 < 0, so it is TOP.
                // Centre (50,100) has t1 < 0 and falls to LEFT.
                if (containerWidth < containerHeight) {
                    // vertical
                    float t1 = centerX - centerY;
                    float t2 = centerX + centerY;
                    float t4 = t2 - containerWidth;
                    float t6 = t2 - containerHeight;
                    float t8 = t1 - containerWidth;
                    float t9 = t8 + containerHeight;

                    if (centerY < viewHeight * 2 && t1 > 0 && t4 < 0) {
                        // 靠近顶部，且在直线 y=x 之上、x+y=containerWidth 之左
                        return Region.TOP;
                    } else if (centerY > containerHeight - viewHeight * 2 && t6 > 0 && t9 < 0) {
                        // 靠近底部，且在直线 x+y=containerHeight 之下、y=x+containerHeight-containerWidth 之下
                        return Region.BOTTOM;
                    } else if (centerX < (containerWidth / 2f)) {
                        return Region.LEFT;
                    } else {
                        return Region.RIGHT;
                    }
                } else {
                    // horizontal
                    float t2 = centerX - centerY;
                    float t3 = centerX + centerY;
                    float t4 = t3 - containerWidth;
                    float t5 = t2 - containerWidth + containerHeight;
                    float t6 = t3 - containerHeight;

                    if (centerX < viewWidth * 2 && t2 < 0 && t6 < 0) {
                        return Region.LEFT;
                    } else if (centerX > containerWidth - viewWidth * 2 && t4 > 0 && t5 > 0) {
                        return Region.RIGHT;
                    } else if (centerY < containerHeight / 2f) {
                        return Region.TOP;
                    } else {
                        return Region.BOTTOM;
                    }
                }
            case Type.DIAGONAL:
                // The container is split along both diagonals. t3 > 0 puts the centre above the
                // line from top-left to bottom-right, and t4 < 0 puts it above the line from
                // bottom-left to top-right, so each region is the triangle touching its edge.
                float t1 = containerHeight / containerWidth * centerX;
                float t2 = t1 + centerY;
                float t3 = t1 - centerY;
                float t4 = t2 - containerHeight;

                if (t3 > 0) {
                    if (t4 < 0) {
                        return Region.TOP;
                    } else {
                        return Region.RIGHT;
                    }
                } else {
                    if (t4 < 0) {
                        return Region.LEFT;
                    } else {
                        return Region.BOTTOM;
                    }
                }
            default:
                return Region.LEFT;
        }
    }

    public static float[] getEdgePosition(int type, float[] containerSize, float[] viewSize, float posX, float posY) {
        // 容器宽高
        float containerWidth = containerSize[0];
        float containerHeight = containerSize[1];

        int region = getRegion(type, containerSize, viewSize, posX, posY);

        // Only the coordinate across the region's edge changes. E.g. a RIGHT result in a 1080 px
        // wide container with a 60 px view sets x to 1020 and keeps y.
        switch (region) {
            case Region.LEFT:
                posX = 0;
                break;
            case Region.TOP:
                posY = 0;
                break;
            case Region.RIGHT:
                posX = containerWidth - viewSize[0];
                break;
            case Region.BOTTOM:
                posY = containerHeight - viewSize[1];
                break;
        }

        return new float[]{posX, posY};
    }
}
