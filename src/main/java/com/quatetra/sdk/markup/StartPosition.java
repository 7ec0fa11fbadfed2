/*
 * Line and in-line index pair; package-private fields and constructor keep it within the markup
 * package.
 */
package com.quatetra.sdk.markup;

/**
 * MarkupReader 中的一个读取位置（行号与行内下标）
 */
public class StartPosition {
    final int lineIndex;
    final int index;

    StartPosition(int lineIndex, int index) {
        this.lineIndex = lineIndex;
        this.index = index;
    }
}
