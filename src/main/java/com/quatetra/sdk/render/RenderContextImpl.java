/*
 * Visitor that collects plain text in builder; each child is visited through child.accept(this),
 * so the child picks the render overload for its own type and nested elements are written in
 * order.
 */
package com.quatetra.sdk.render;

import com.quatetra.sdk.layout.IntElement;
import com.quatetra.sdk.layout.LayoutNode;
import com.quatetra.sdk.layout.StyledTextElement;
import com.quatetra.sdk.layout.Visitor;

/**
 * 把元素写成文本：整数元素写出它的值，样式元素写出前缀和后缀，中间是子节点
 */
public class RenderContextImpl implements Visitor {
    public final StringBuilder builder = new StringBuilder();

    public void render(IntElement element) {
        builder.append(element.value);
        renderChildren(element);
    }

    public void render(StyledTextElement element) {
        // A null prefix or suffix is skipped, since StringBuilder would append the word null;
        // prefix "**", an int child of value 3 and suffix "**" give **3**.
        if (element.prefix != null) {
            builder.append(element.prefix);
        }
        renderChildren(element);
        if (element.suffix != null) {
            builder.append(element.suffix);
        }
    }

    private void renderChildren(LayoutNode parent) {
        // Walks the sibling chain from firstChild, so a node without children appends nothing.
        for (LayoutNode child = parent.firstChild; child != null; child = child.nextSibling) {
            child.accept(this);
        }
    }
}
