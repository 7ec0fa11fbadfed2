package com.quatetra.sdk.layout;

/**
 * 水平分隔线
 */
public class ThematicBreakNode extends LayoutElement {
}
