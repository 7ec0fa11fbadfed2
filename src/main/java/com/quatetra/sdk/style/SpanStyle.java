package com.quatetra.sdk.style;

/**
 * 渲染 span 的主题
 */
public class SpanStyle {
    /** 分隔线颜色，0 表示取文字颜色并设透明度 25 */
    public int barColor;
    /** 分隔线高度，小于 0 表示沿用画笔线宽 */
    public int barHeight = -1;
    /** 列表标记颜色，0 表示沿用文字颜色 */
    public int markerColor;
    /** 列表标记线宽，0 表示沿用画笔线宽 */
    public int markerStrokeWidth;
    /** 块的缩进宽度 */
    public int blockMargin;
}
