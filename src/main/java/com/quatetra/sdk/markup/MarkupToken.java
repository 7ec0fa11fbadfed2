/*
 * Immutable pair of a recognized inline token and the reader position just after it, where parsing
 * resumes; instances come only from create.
 */
package com.quatetra.sdk.markup;

import com.quatetra.sdk.layout.Token;

/**
 * 识别出的标记节点及其后的读取位置
 */
public class MarkupToken {
    public final Token token;
    public final StartPosition position;

    private MarkupToken(Token token, StartPosition position) {
        this.token = token;
        this.position = position;
    }

    public static MarkupToken create(Token token, StartPosition position) {
        return new MarkupToken(token, position);
    }
}
