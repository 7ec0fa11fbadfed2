/*
 * Where a block's content starts on a continued line, as an index or a column; each factory sets
 * exactly one and leaves the other at -1, and the private constructor allows no other mix.
 */
package com.quatetra.sdk.markdown;

/**
 * 块在下一行继续时内容开始的位置（下标或列，未设为 -1）
 */
public class BlockContinuation {
    public final int newIndex;
    public final int newColumn;

    private BlockContinuation(int newIndex, int newColumn) {
        this.newIndex = newIndex;
        this.newColumn = newColumn;
    }

    public static BlockContinuation atIndex(int newIndex) {
        return new BlockContinuation(newIndex, -1);
    }

    public static BlockContinuation atColumn(int newColumn) {
        return new BlockContinuation(-1, newColumn);
    }
}
