/*
 * Contract for the parser of one open block: tryContinue decides line by line whether the block
 * goes on, addLine and addRange collect its text and source spans, and accept hands the remaining
 * text to a DocumentVisitor.
 */
package com.quatetra.sdk.parser;

import com.quatetra.sdk.layout.LayoutElement;
import com.quatetra.sdk.layout.TextRange;
import com.quatetra.sdk.markdown.BlockContinuation;
import com.quatetra.sdk.text.DocumentVisitor;
import com.quatetra.sdk.text.TextSegment;

/**
 * 块解析器：负责一个打开的块及其 LayoutElement
 */
public interface Plugin {

    /**
     * @return 本块在当前行的继续位置，块结束时返回 null
     */
    BlockContinuation tryContinue(BlockParserState state);

    LayoutElement getBlock();

    void beforeRender();

    void accept(DocumentVisitor visitor);

    void addLine(TextSegment line);

    void addRange(TextRange range);

    boolean hasOpenBlock();

    boolean canContain(LayoutElement child);

    boolean isContainer();
}
