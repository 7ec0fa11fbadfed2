package com.quatetra.sdk.filter;

/**
 * 文本管道中的块过滤器（块解析器工厂）
 */
public interface TextFilter {
}
