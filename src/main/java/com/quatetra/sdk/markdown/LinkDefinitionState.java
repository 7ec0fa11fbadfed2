package com.quatetra.sdk.markdown;

import com.quatetra.sdk.layout.LinkDefinitionNode;
import com.quatetra.sdk.layout.TextRange;
import com.quatetra.sdk.text.TextDocument;
import com.quatetra.sdk.text.TextSegment;
import com.quatetra.sdk.textutil.TextEscaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 链接定义解析状态管理类
 * 记录解析分块过程中的所有状态，以及最终解析的结果
 */
public class LinkDefinitionState {

    /**当前段落状态 */
    public ParserState state = ParserState.START_DEFINITION;
    /**  链接定义标签 */
     public StringBuilder labelBuilder;
    /** 目标字段*/
    public String destination;
    /** 标题缓冲区 */
    public StringBuilder titleBuilder;
    /*** 标题结束符号（", ', 或 )）*/
    public char titleDelimiter;
    /** 已收集、尚未归入链接定义的源文本行 */
    public final List<TextSegment> lines = new ArrayList<>();
    /** 待附加到下一个链接定义上的源位置区间 */
    public final List<TextRange> pendingRanges = new ArrayList<>();
    /** 已解析完成的链接定义节点集合 */
    public final List<LinkDefinitionNode> definitions = new ArrayList<>();
    // 链接定义已完成标志，只有为 true 时才会生成链接定义
    public boolean definitionComplete = false;

    /**
     * 完成该链接定义块处理
     */
    public void finishDefinition() {
        // 仅当定义完成标志为true时，才生成链接定义。
        if (!definitionComplete) {
            // Does nothing for an incomplete definition, so callers can call it on any exit path.
            return;
        }
        String unescapedDestination = TextEscaper.unescape(destination);
        String unescapedTitle = null;
        // A null builder means there is no title. Callers null it to discard a title that was only
        // partly read.
        if (titleBuilder != null) {
            unescapedTitle = TextEscaper.unescape(titleBuilder.toString());
        }
        final LinkDefinitionNode node = new LinkDefinitionNode(labelBuilder.toString(), unescapedDestination, unescapedTitle);
        // The node takes every range collected so far. The list is then cleared so that the next
        // definition starts empty.
        node.setRanges(pendingRanges); // 记录该链接定义的源位置区间
        pendingRanges.clear();
        definitions.add(node);
        labelBuilder = null;
        definitionComplete = false;
        destination = null;
        titleBuilder = null;
    }

    /**
     * 将已收集的源文本行组装为文档
     */
    public TextDocument toDocument() {
        // Builds a new document on each call. The lines list itself is left unchanged.
        final TextDocument document = new TextDocument();
        document.segments.addAll(lines);
        return document;
    }

    public enum ParserState {
        START_DEFINITION, // 等待定义开始 [
        LABEL,         // 读取标签内容[]
        DESTINATION,      // 读取目标URL
        START_TITLE,      // 检查标题开始
        TITLE,            // 读取标题内容
        PARAGRAPH         // 进入段落解析
    }
}
