/*
 * Recognizes thematic breaks: lines made of one kind of marker, '-', '_' or '*', that appears at
 * least three times, with spaces and tabs allowed between the markers. The factory rejects an
 * indent of 4 or more, tests the rest of the line from the current position and starts a
 * ThematicBreakParser. tryContinue always returns null, so each break covers exactly one line.
 */
package com.quatetra.sdk.markdown;

import com.quatetra.sdk.layout.LayoutElement;
import com.quatetra.sdk.layout.ThematicBreakNode;
import com.quatetra.sdk.parser.BasePlugin;
import com.quatetra.sdk.parser.BlockParserContext;
import com.quatetra.sdk.parser.BlockParserFactory;
import com.quatetra.sdk.parser.BlockParserState;
import com.quatetra.sdk.parser.Plugin;

/**
 * 水平分隔符（Thematic Break）或横线 解析器
 * <p>
 * 识别有且仅有
 * <p>
 * - - - (3个或更多横杠)
 * <p>
 * * * * (3个或更多星号)
 * <p>
 * _ _ _ (3个或更多下划线)
 * <p>
 * 例：----/______/********
 */
public class ThematicBreakParser extends BasePlugin {

    /**
     * 水平分隔符块
     */
    public final ThematicBreakNode block = new ThematicBreakNode();

    public static class ThematicBreakParserFactory extends BlockParserFactory {
        @Override
        public BlockStartResult tryStart(BlockParserState parserState, BlockParserContext context) {
            TextHelper textHelper = (TextHelper) parserState;
            // 如果缩进大于等于 4，直接返回空
            if (textHelper.indent >= 4) {
                return null;
            }
            int start = textHelper.position;
            final CharSequence line = textHelper.segment.content;
            BlockStartResult blockStart = null;
            if (isThematicBreak(line, start)) {
                blockStart = new BlockStartResult(new Plugin[]{new ThematicBreakParser()});
                // Moving the index to the end of the line consumes all of it, so no other parser
                // reads the remaining characters.
                blockStart.newIndex = line.length();
            }
            return blockStart;
        }
    }

    /**
     * 判断指定行是否是水平分隔符（Thematic Break）或横线
     *
     * @param line         行内容
     * @param patternStart 起始位置
     * @return 是否是横向分隔线
     */
    public static boolean isThematicBreak(CharSequence line, int patternStart) {
        // Scans from patternStart to the end of the line, counting each marker kind. Any other
        // character returns false at once, so "- - a" fails.
        int length = line.length();
        int dash = 0;        // 横杠 -
        int lowDash = 0;     // 下划线 _
        int star = 0;        // 星号 *

        for (int i = patternStart; i < length; i++) {
            char ch = line.charAt(i);
            switch (ch) {
                case ' ':
                case '\t':
                    break;
                case '-':
                    dash++;
                    break;
                case '_':
                    lowDash++;
                    break;
                case '*':
                    star++;
                    break;
                default:
                    return false;
            }
        }

        // 三符号至少出现 3 次，且仅有一种符号
        if (dash >= 3 && lowDash == 0 && star == 0) {
            return true; // ---
        } else if (lowDash >= 3 && dash == 0 && star == 0) {
            return true; // ___
        } else return star >= 3 && dash == 0 && lowDash == 0; // ***
        // 其他情况（空行、混合符号）返回 false
    }


    /**
     * 水平分隔符只占一行，不会延续到下一行。
     *
     * @return 始终返回 null
     */
    @Override
    public BlockContinuation tryContinue(BlockParserState state) {
        return null;
    }

    /**
     * 获取水平分隔符块
     *
     * @return 水平分隔符块
     */
    @Override
    public LayoutElement getBlock() {
        return block;
    }
}
