package com.quatetra.sdk.layout;

/**
 * 段落块：可能以链接定义开头的文本行
 */
public class LinkDefinitionContainer extends LayoutElement {
}
