package com.quatetra.sdk.layout;

/**
 * 布局树的访问者（实现：render.RenderContextImpl）
 */
public interface Visitor {
}
