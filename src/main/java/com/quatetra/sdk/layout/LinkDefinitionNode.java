/*
 * Parsed link definition whose label, destination and title are final strings set once in the
 * constructor; it inherits the child walk from LayoutElement.
 */
package com.quatetra.sdk.layout;

/**
 * 链接定义 [label]: destination "title"（无标题时 title 为 null）
 */
public class LinkDefinitionNode extends LayoutElement {
    public final String label;
    public final String destination;
    public final String title;

    public LinkDefinitionNode(String label, String destination, String title) {
        this.label = label;
        this.destination = destination;
        this.title = title;
    }
}
