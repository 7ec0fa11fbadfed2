/*
 * Base for nodes with children, walked through the firstChild and nextSibling links; a subclass
 * with no children passes the visitor to nothing.
 */
package com.quatetra.sdk.layout;

/**
 * 布局元素：默认把访问者依次交给各子节点
 */
public abstract class LayoutElement extends LayoutNode {

    @Override
    public void accept(Visitor visitor) {
        for (LayoutNode child = firstChild; child != null; child = child.nextSibling) {
            child.accept(visitor);
        }
    }
}
