package com.quatetra.sdk.text;

/**
 * 接收块中剩余文本行的访问者
 */
public interface DocumentVisitor {
}
