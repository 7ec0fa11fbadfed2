/*
 * Do-nothing defaults for a leaf block: it keeps no lines or ranges, prepares nothing, has no
 * inline content and refuses children. Subclasses must still supply tryContinue and getBlock,
 * which stay abstract here.
 */
package com.quatetra.sdk.parser;

import com.quatetra.sdk.layout.LayoutElement;
import com.quatetra.sdk.layout.TextRange;
import com.quatetra.sdk.text.DocumentVisitor;
import com.quatetra.sdk.text.TextSegment;

/**
 * 块解析器基类：一个不含文本行、不能容纳子块的叶子块
 */
public abstract class BasePlugin implements Plugin {

    @Override
    public void beforeRender() {
        // a leaf block has nothing to prepare
    }

    @Override
    public void accept(DocumentVisitor visitor) {
        // no inline content
    }

    @Override
    public void addLine(TextSegment line) {
        // lines are kept only by blocks that hold text
    }

    @Override
    public void addRange(TextRange range) {
        // source ranges are kept only by blocks that hold text
    }

    @Override
    public boolean hasOpenBlock() {
        return false;
    }

    /**
     * With false here, no block can be nested inside this one.
     */
    @Override
    public boolean canContain(LayoutElement child) {
        return false;
    }

    @Override
    public boolean isContainer() {
        return false;
    }
}
