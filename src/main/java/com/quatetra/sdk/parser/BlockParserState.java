package com.quatetra.sdk.parser;

/**
 * 当前行的解析状态（实现：markdown.TextHelper）
 */
public interface BlockParserState {
}
