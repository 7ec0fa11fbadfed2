/*
 * Wraps all of a document's remaining text in one Token, copies the document's source ranges onto
 * it, and appends it as the block's last child, so every call adds another token.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.layout.LayoutNode;
import com.quatetra.sdk.layout.Token;
import com.quatetra.sdk.text.DocumentVisitor;
import com.quatetra.sdk.text.TextDocument;

/**
 * 把块的剩余文本行作为一个文本节点追加到块中
 */
public class DefaultDocumentVisitor implements DocumentVisitor {

    public void render(TextDocument document, LayoutNode block) {
        final Token token = new Token();
        token.text = document.toText();
        token.setRanges(document.getRanges());
        block.appendChild(token);
    }
}
