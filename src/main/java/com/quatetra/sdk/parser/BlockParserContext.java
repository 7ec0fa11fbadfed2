package com.quatetra.sdk.parser;

/**
 * 块开始时已匹配的上下文
 */
public interface BlockParserContext {
}
