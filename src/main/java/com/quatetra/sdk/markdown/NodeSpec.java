package com.quatetra.sdk.markdown;

/**
 * 行内分隔符序列（NodeComparator 比较的对象）
 */
public interface NodeSpec {
}
