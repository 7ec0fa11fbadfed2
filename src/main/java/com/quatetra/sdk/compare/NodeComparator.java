/*
 * Contract for ordering two node specs, with a priority and two marker characters per comparator.
 */
package com.quatetra.sdk.compare;

import com.quatetra.sdk.markdown.NodeSpec;

/**
 * 内容排序器接口
 */
public interface NodeComparator
{
    int compare(NodeSpec before, NodeSpec current);

    int getPriority();

    char getTypeChar();

    char getFillChar();
}
