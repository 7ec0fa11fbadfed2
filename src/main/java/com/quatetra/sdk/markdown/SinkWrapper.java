/*
 * Immutable pair of the inline context's custom delimiter comparators and its default sink; the
 * list is stored as given, not copied.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.compare.NodeComparator;

import java.util.List;

/**
 * 行内处理的上下文：自定义的分隔符排序器与默认接收者
 */
public class SinkWrapper {
    public final List<NodeComparator> comparators;
    public final DefaultSink sink;

    public SinkWrapper(List<NodeComparator> comparators, DefaultSink sink) {
        this.comparators = comparators;
        this.sink = sink;
    }
}
