/*
 * Parses Markdown block quotes: lines whose first non-indent character is '>' and whose indent is
 * under 4. The factory's tryStart opens a new BlockQuoteParser, and tryContinue applies the same
 * test to each later line so the quote stays open. Both compute the content column as column +
 * indent + 1, plus one more when a space or tab follows the marker. For "  > a" at column 0, the
 * indent is 2, so newColumn is 3, and the space at index 3 gives a content column of 4. The block
 * accepts any child.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.layout.BlockQuoteNode;
import com.quatetra.sdk.layout.LayoutElement;
import com.quatetra.sdk.parser.BasePlugin;
import com.quatetra.sdk.parser.BlockParserContext;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.parser.BlockParserState;
import com.quatetra.sdk.parser.Plugin;
import com.quatetra.sdk.textutil.CharChecks;

/**
 * 块引用块解析器：处理Markdown块引用语法（以>开头的行）
 */
public class BlockQuoteParser extends BasePlugin {
	/** 引用块容器：用于存储引用内容 */
	public final BlockQuoteNode block = new BlockQuoteNode();

	public static class BlockQuoteParserFactory extends BlockParserFactory {
		@Override
		public BlockStartResult tryStart(BlockParserState parserState,BlockParserContext context) {
			// Assumes the parser state is a TextHelper. The cast fails for any other
			// implementation.
			final TextHelper textHelper = (TextHelper) parserState;
			final int index = textHelper.position;
			if (isBlockQuoteStart(parserState, index)) {
				final int newColumn = textHelper.column + textHelper.indent + 1;
				final CharSequence line = textHelper.segment.content;
				// optional following space or tab
				final int contentColumn = CharChecks.isSpaceOrTab(line,index + 1) ? newColumn + 1 : newColumn;
				final BlockStartResult blockStart = new BlockStartResult(new Plugin[]{new BlockQuoteParser()});
				blockStart.newColumn = contentColumn;
				return blockStart;
			} else {
				return null;
			}
		}



	}


	/**
	 * @param state 块解析状态
	 * @param index 索引位置
	 * @return 如果当前状态表示块引用的开始，则返回 true。
	 */
	public static boolean isBlockQuoteStart(BlockParserState state,int index) {
		final TextHelper textHelper=(TextHelper) state;
		final CharSequence line = textHelper.segment.content;
		final int indent = textHelper.indent;
		// An indent of 4 or more, or a position at or past the end of the line, rejects the line
		// before any character is read.
		return indent < 4 && index < line.length() && line.charAt(index) == '>';
	}

	/**
	 * 当前行仍以 > 开头时继续引用块。
	 * @return 继续位置，不再是引用块时返回 null。
	 */
	@Override
	public BlockContinuation tryContinue(BlockParserState parserState) {
		final TextHelper state=(TextHelper)parserState;
		final int index = state.position;
		if (isBlockQuoteStart(state, index)) {
			final int newColumn = state.column + state.indent + 1;
			final CharSequence line = state.segment.content;
			// optional following space or tab
			final int contentColumn = CharChecks.isSpaceOrTab(line,index + 1) ? newColumn + 1 : newColumn;
			// Content continues at the column after the marker and its optional space, so nested
			// blocks see the line without the '>'.
			return BlockContinuation.atColumn(contentColumn);
		} else {
			return null;
		}
	}
	/**
	 * 引用块可以容纳任意子块。
	 * @param childBlock 子块
	 * @return 始终返回 true。
	 */
	@Override
	public boolean canContain(LayoutElement childBlock) {
		return true;
	}

	/**
	 * @return 引用块是容器块，始终返回 true
	 */
	@Override
	public boolean isContainer() {
		return true;
	}

	/**
	 * 获取关联的 BlockQuote 实例。
	 * @return 块引用容器。
	 */
	@Override
	public LayoutElement getBlock() {
		return block;
	}

}
