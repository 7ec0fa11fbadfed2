/*
 * Parses Markdown link reference definitions of the form [label]: destination "title", which may
 * span several lines, using the state machine held in LinkDefinitionState. addLine keeps each
 * line, then reads it character by character. Each finished definition moves into
 * state.definitions, and its source lines are cleared. The first failed step switches the block to
 * PARAGRAPH for good, so later lines are only collected. beforeRender saves any pending definition
 * and then detaches the block if no lines are left. accept renders the remaining lines as an
 * ordinary document.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.helper.SdkHelper;
import com.quatetra.sdk.layout.LayoutElement;
import com.quatetra.sdk.layout.LinkDefinitionContainer;
import com.quatetra.sdk.layout.TextRange;
import com.quatetra.sdk.markup.MarkupReader;
import com.quatetra.sdk.markup.StartPosition;
import com.quatetra.sdk.parser.BasePlugin;
import com.quatetra.sdk.parser.BlockParserState;
import com.quatetra.sdk.text.DocumentVisitor;
import com.quatetra.sdk.text.TextDocument;
import com.quatetra.sdk.text.TextSegment;
import com.quatetra.sdk.textutil.TextEscaper;

/**
 * 链接定义块解析器：处理Markdown链接定义语法（如[id]: url "title"）:block级别
 */
public class LinkDefinitionBlockParser extends BasePlugin {
	/** 链接定义容器：用于存储解析后的定义 */
	public final LinkDefinitionContainer block = new LinkDefinitionContainer();
	/**
	 * 解析状态管理器:管理链接定义解析过程中的状态信息
	 */
	public final LinkDefinitionState state = new LinkDefinitionState();

	/**
	 * 非空行时在起始位置继续本块，空行时结束本块。
	 */
	@Override
	public BlockContinuation tryContinue(BlockParserState parserState) {
		final TextHelper textHelper=(TextHelper)parserState;
		// A blank line ends the block. Any other line continues it at its start index, with no
		// marker to strip.
		return textHelper.blank ? null : BlockContinuation.atIndex(textHelper.startIndex);
	}

	/**
	 * 获取关联的 LayoutElement 实例。
	 * @return 链接定义容器。
	 */
	@Override
	public LayoutElement getBlock() {
		return block;
	}

	// 先完成仍在等待标题的定义（未闭合的标题不算），没有剩余文本行时移除本块，否则记录源位置区间
	@Override
	public void beforeRender() {
		// A title that was never closed is dropped. A definition whose destination was already
		// complete is still saved, without a title.
		if (state.state == LinkDefinitionState.ParserState.TITLE) {
			state.titleBuilder = null;
		}
		state.finishDefinition();
		// Only lines not used by a definition remain. With none, the block is removed. Otherwise
		// it takes the ranges that no definition claimed.
		if (state.toDocument().segments.isEmpty()) {
			block.detach();
		} else {
			block.setRanges(state.pendingRanges);
		}
	}

	@Override
	public void accept(DocumentVisitor context) {
		final TextDocument document = state.toDocument();
		// Renders just the leftover text, which is the lines that failed to parse as definitions.
		if (!document.segments.isEmpty()) {
			((DefaultDocumentVisitor) context).render(document, block);
		}
	}

	@Override
	public void addLine(TextSegment line) {
		// The line is stored before parsing, so a line that fails stays available as paragraph
		// text.
		state.lines.add(line);
		if (state.state == LinkDefinitionState.ParserState.PARAGRAPH) {
			return;
		}

		final TextDocument document = TextDocument.of(line);
		// A new reader is made for each line, while the state carries over from one line to the
		// next.
		final MarkupReader reader = new MarkupReader(document.segments, 0, 0);
		while(reader.hasNext()) {
			boolean parseSuccess=false;
			switch (state.state){
				case START_DEFINITION:
					reader.skipSpaces();
					// A '[' at the end of the line starts a label that continues on the next line.
					// The line break is kept in the label as '\n'.
					if(reader.consume('[')){
						parseSuccess=true;
						state.state = LinkDefinitionState.ParserState.LABEL;
						state.labelBuilder = new StringBuilder();
						if(!reader.hasNext()){
							state.labelBuilder.append('\n');
						}
					}
					break;
				case LABEL:
					final StartPosition startLabel=reader.position();
					// The label must be followed directly by "]:", be at most 999 characters long
					// (including any '\n' that was added) and not normalize to empty. If any of
					// these fails, the line falls back to PARAGRAPH.
					if(SdkHelper.checkLinkLabel(reader)){
						parseSuccess=true;
						state.labelBuilder.append(reader.slice(startLabel, reader.position()).text());
						if(!reader.hasNext()){
							state.labelBuilder.append('\n');
						}else if(reader.consume(']') && reader.consume(':') && state.labelBuilder.length() <= 999
								&& !TextEscaper.normalize(state.labelBuilder.toString()).isEmpty()){
							state.state= LinkDefinitionState.ParserState.DESTINATION;
							reader.skipSpaces();
						}else{
							parseSuccess=false;
						}
					}
					break;
				case DESTINATION:
					reader.skipSpaces();
					final StartPosition startDestination=reader.position();
					if(SdkHelper.checkDestination(reader)){
						parseSuccess=true;
						String textSlice = reader.slice(startDestination,reader.position()).text();
						// An angle-bracketed destination loses its brackets: "<a b>" is stored as
						// "a b".
						if(textSlice.startsWith("<")){
							textSlice=textSlice.substring(1, textSlice.length()-1);
						}
						state.destination=textSlice;
						// If text follows the destination on the same line with no space in
						// between, the line fails.
						final int consumed = reader.skipSpaces();
						// When the destination ends the line, the definition is complete without a
						// title and its lines are cleared. The next line may still hold a title.
						if(!reader.hasNext()){
							state.definitionComplete = true;
							state.lines.clear();
							state.state= LinkDefinitionState.ParserState.START_TITLE;
						}else if(consumed!=0){
							state.state= LinkDefinitionState.ParserState.START_TITLE;
						}else{
							parseSuccess=false;
						}
					}
					break;
				case START_TITLE:
					reader.skipSpaces();
					parseSuccess=true;
					if(!reader.hasNext()){
						state.state=LinkDefinitionState.ParserState.START_DEFINITION;
						break;
					}
					// A double or single quote closes on the same character, and '(' closes on
					// ')'. Any other character leaves 0, which means there is no title.
					state.titleDelimiter=0;
					final char next = reader.peekChar();
					switch(next){
						case '"':
						case '\'':
							state.titleDelimiter = next;
							break;
						case '(':
							state.titleDelimiter = ')';
							break;
					}
					if(state.titleDelimiter!=0 ){
						state.state=LinkDefinitionState.ParserState.TITLE;
						state.titleBuilder=new StringBuilder();
						// Moves past the opening delimiter. If the line ends there, the title
						// continues on the next line after a '\n'.
						reader.advance();
						if(!reader.hasNext()){
							state.titleBuilder.append('\n');
						}
					}else {
						// 没有标题：结束当前定义，从下一个定义重新开始
						state.finishDefinition();
						// For example, once "[a]: /u" has ended a line, a next line "[b]: /v" has
						// no delimiter. "a" is saved above, and the loop reparses "[b]" from the
						// same position.
						state.state=LinkDefinitionState.ParserState.START_DEFINITION;
					}
					break;
				case TITLE:
					final StartPosition startTitle=reader.position();
					// checkTitle reads up to the delimiter. If the line ends first, a '\n' is
					// added and the TITLE state carries on with the next line.
					if(SdkHelper.checkTitle(reader, state.titleDelimiter)){
						parseSuccess=true;
						state.titleBuilder.append(reader.slice(startTitle, reader.position()).text());
						if(!reader.hasNext()){
							state.titleBuilder.append('\n');
						}else{
							// Moves past the closing delimiter. After it, only spaces may remain
							// on the line, or the line fails.
							reader.advance();
							reader.skipSpaces();
							if(!reader.hasNext()){
								state.definitionComplete = true;
								state.finishDefinition();
								state.lines.clear();
								state.state=LinkDefinitionState.ParserState.START_DEFINITION;
							}else{
								parseSuccess=false;
							}
						}
					}
					break;
				default:
					throw new IllegalStateException("Unknown parsing state: " + state.state);
			}
			// Any failure is final: PARAGRAPH sticks for this line and every later line of the
			// block. A definition already complete before a bad title is still kept, without it.
			if(!parseSuccess){
				state.state= LinkDefinitionState.ParserState.PARAGRAPH;
				state.titleBuilder = null;
				state.finishDefinition();
				break;
			}
		}

	}

	@Override
	public void addRange(TextRange textRange) {
		// Ranges build up until the next finished definition takes them. Any left over go to the
		// block in beforeRender.
		state.pendingRanges.add(textRange);
	}

	@Override
	public boolean hasOpenBlock() {
		// Always reports an open block. Whether the block ends is left to tryContinue.
		return true;
	}


}
