/*
 * What a block factory returns on a match: the parsers to open, plus newIndex or newColumn, which
 * stay -1 until the factory assigns one.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.parser.Plugin;

/**
 * 新块开始：新块的解析器，以及内容开始的下标或列（未设为 -1）
 */
public class BlockStartResult {
    public final Plugin[] plugins;
    public int newIndex = -1;
    public int newColumn = -1;

    public BlockStartResult(Plugin[] plugins) {
        this.plugins = plugins;
    }
}
