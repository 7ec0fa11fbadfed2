/*
 * Inline parse input whose reader is public, mutable and null until assigned.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.markup.MarkupReader;
import com.quatetra.sdk.markup.ParseInput;

/**
 * 行内解析的输入：读取位置在 reader 中
 */
public class ParseContext implements ParseInput {
    public MarkupReader reader;
}
