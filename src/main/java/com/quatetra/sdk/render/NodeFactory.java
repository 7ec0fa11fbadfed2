/*
 * Builds one span object from the render configuration and node values.
 */
package com.quatetra.sdk.render;

/**
 * 为一个节点创建 span
 */
public interface NodeFactory {
    Object create(RenderConfig config, EvalScope scope);
}
