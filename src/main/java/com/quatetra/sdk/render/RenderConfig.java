/*
 * Immutable pair of the span theme and the link click handler, passed to each NodeFactory.create
 * call.
 */
package com.quatetra.sdk.render;

import com.quatetra.sdk.indent.ComputedNode;
import com.quatetra.sdk.style.SpanStyle;

/**
 * 渲染配置：主题与链接点击处理
 */
public class RenderConfig {
    public final SpanStyle theme;
    public final ComputedNode.LinkHandler handler;

    public RenderConfig(SpanStyle theme, ComputedNode.LinkHandler handler) {
        this.theme = theme;
        this.handler = handler;
    }
}
