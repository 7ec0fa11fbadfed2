/*
 * Leaf inline node whose text is public, mutable and null until assigned.
 */
package com.quatetra.sdk.layout;

/**
 * 行内文本节点
 */
public class Token extends LayoutElement {
    public String text;
}
