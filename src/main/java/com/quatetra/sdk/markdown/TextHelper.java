/*
 * Mutable state for the line being parsed, plus two static helpers for block-start filters:
 * defaultTypes names the block types that have a factory here, and createFilters turns any set of
 * types into a list of filters.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.filter.TextFilter;
import com.quatetra.sdk.layout.BlockQuoteNode;
import com.quatetra.sdk.layout.LayoutElement;
import com.quatetra.sdk.layout.ThematicBreakNode;
import com.quatetra.sdk.parser.BlockParserState;
import com.quatetra.sdk.text.TextSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 当前行的块解析状态
 */
public class TextHelper implements BlockParserState {
    /** 当前行 */
    public TextSegment segment;
    /** 下一个非空白字符的下标 */
    public int position;
    /** 当前列（制表符按 4 列展开） */
    public int column;
    /** 从当前列到下一个非空白字符的缩进列数 */
    public int indent;
    /** 当前块内容开始的下标 */
    public int startIndex;
    /** 行的剩余部分为空白时为 true */
    public boolean blank;

    /**
     * Custom filters come first, then one factory for each enabled block type that has one.
     */
    public static List<TextFilter> createFilters(List<TextFilter> custom,
                                                 Set<Class<? extends LayoutElement>> types) {
        // The copy leaves the caller's custom list unmodified, and the custom filters keep the
        // front positions.
        final List<TextFilter> filters = new ArrayList<>(custom);
        // Types are visited in the set's iteration order, and a type with no factory here adds
        // nothing; with custom [F] and defaultTypes() the result is [F, block quote factory,
        // thematic break factory].
        for (Class<? extends LayoutElement> type : types) {
            if (type == BlockQuoteNode.class) {
                filters.add(new BlockQuoteParser.BlockQuoteParserFactory());
            } else if (type == ThematicBreakNode.class) {
                filters.add(new ThematicBreakParser.ThematicBreakParserFactory());
            }
        }
        return filters;
    }

    /**
     * The block types that have a factory here, in the order their factories are tried.
     */
    public static Set<Class<? extends LayoutElement>> defaultTypes() {
        // A new LinkedHashSet on each call keeps this order, and the caller may change it freely.
        return new LinkedHashSet<>(Arrays.<Class<? extends LayoutElement>>asList(
                BlockQuoteNode.class, ThematicBreakNode.class));
    }
}
