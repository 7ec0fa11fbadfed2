package com.quatetra.sdk.markdown;

/**
 * 管道默认的行内节点接收者
 */
public class DefaultSink {
}
