/*
 * Immutable span of length characters from index start in source line source; (2, 4, 3) covers
 * indices 4 to 6.
 */
package com.quatetra.sdk.layout;

/**
 * 源文本区间：第 source 行从 start 开始的 length 个字符
 */
public class TextRange {
    public final int source;
    public final int start;
    public final int length;

    public TextRange(int source, int start, int length) {
        this.source = source;
        this.start = start;
        this.length = length;
    }
}
