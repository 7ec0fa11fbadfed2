package com.quatetra.sdk.markup;

/**
 * 行内解析的输入
 */
public interface ParseInput {
}
