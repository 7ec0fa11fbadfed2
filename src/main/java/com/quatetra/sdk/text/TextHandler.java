package com.quatetra.sdk.text;

/**
 * 管道的行内处理器
 */
public interface TextHandler {
}
