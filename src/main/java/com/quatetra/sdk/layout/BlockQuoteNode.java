package com.quatetra.sdk.layout;

/**
 * 块引用
 */
public class BlockQuoteNode extends LayoutElement {
}
