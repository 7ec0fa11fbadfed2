package com.quatetra.sdk.text;

/**
 * 管道的渲染器
 */
public interface Renderer {
}
