/*
 * Default inline handler: the constructor keeps nothing from the builder, so sink stays null until
 * setSink attaches the inline context.
 */
package com.quatetra.sdk.text;

import com.quatetra.sdk.markdown.SinkWrapper;

/**
 * 默认行内处理器：管道创建后接上它的行内上下文
 */
public class TextHandlerImpl implements TextHandler {
    public SinkWrapper sink;

    public TextHandlerImpl(TextPipeline.Builder builder) {
        // The builder holds nothing the handler needs before setSink.
    }

    public void setSink(SinkWrapper sink) {
        this.sink = sink;
    }
}
