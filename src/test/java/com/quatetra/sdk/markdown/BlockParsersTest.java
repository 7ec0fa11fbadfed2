/*
 * Plain unit tests of the markdown block parsers: thematic breaks, block quote starts and
 * continuations, and link reference definitions collected by LinkDefinitionBlockParser. The at
 * helper builds the TextHelper a parser sees at a line's first non-space character. The parse
 * helper feeds whole lines to a definition parser, and the assertions then read its state,
 * definitions and block.
 */
package com.quatetra.sdk.markdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatetra.sdk.layout.LinkDefinitionNode;
import com.quatetra.sdk.layout.Token;
import com.quatetra.sdk.text.TextSegment;

import org.junit.Test;

import java.util.List;

public class BlockParsersTest {

    // state at the first non-space character of a line without tabs before it
    private static TextHelper at(String line) {
        // position and indent both end at the first non-space character, so "  * * *" gives 2 and
        // "    ***" gives 4.
        TextHelper state = new TextHelper();
        state.segment = new TextSegment(line, null);
        while (state.position < line.length() && line.charAt(state.position) == ' ') {
            state.position++;
        }
        state.indent = state.position;
        return state;
    }

    @Test
    public void thematicBreak() {
        // Three or more of one marker with spaces or tabs between, and spaces around, count as a
        // break. Mixed markers, fewer than three, or any other character do not.
        for (String line : new String[]{"***", "- - -", "*\t*\t*", "  ___  ", "-----"}) {
            assertTrue(line, ThematicBreakParser.isThematicBreak(line, 0));
        }
        for (String line : new String[]{"--*", "__", "", "---a", "* * _"}) {
            assertFalse(line, ThematicBreakParser.isThematicBreak(line, 0));
        }
        ThematicBreakParser.ThematicBreakParserFactory factory =
                new ThematicBreakParser.ThematicBreakParserFactory();
        BlockStartResult start = factory.tryStart(at("  * * *"), null);
        // newIndex 7 is the full length of "  * * *": the break consumes the whole line, including
        // its indent.
        assertEquals(7, start.newIndex);
        ThematicBreakParser parser = (ThematicBreakParser) start.plugins[0];
        assertSame(parser.block, parser.getBlock());
        // A thematic break is a single line, so it never continues onto the next one.
        assertNull(parser.tryContinue(at("***")));
        // An indent of four spaces refuses the start, as it does for block quotes below.
        assertNull(factory.tryStart(at("    ***"), null));
        assertNull(factory.tryStart(at("-*-"), null));
    }

    @Test
    public void blockQuoteStart() {
        BlockQuoteParser.BlockQuoteParserFactory factory = new BlockQuoteParser.BlockQuoteParserFactory();
        // newColumn points past the marker and at most one following space. "> q" gives 2, and "
        // >q" gives 3 (two spaces plus the marker, no space to take). With ">\tq" the tab counts
        // as that one space, giving 2.
        assertEquals(2, factory.tryStart(at("> q"), null).newColumn);
        assertEquals(3, factory.tryStart(at("  >q"), null).newColumn);
        assertEquals(2, factory.tryStart(at(">\tq"), null).newColumn);
        assertTrue(factory.tryStart(at(">"), null).plugins[0] instanceof BlockQuoteParser);
        assertNull(factory.tryStart(at("    > code"), null));
        assertNull(factory.tryStart(at("x > y"), null));
        assertNull(factory.tryStart(at("   "), null));
        // at(" > more") puts the position at 1; marker and space then give 3.
        assertEquals(3, new BlockQuoteParser().tryContinue(at(" > more")).newColumn);
        // A continuation needs a marker; a line without one returns null.
        assertNull(new BlockQuoteParser().tryContinue(at("lazy")));
    }

    private static LinkDefinitionBlockParser parse(String... lines) {
        LinkDefinitionBlockParser parser = new LinkDefinitionBlockParser();
        for (String line : lines) {
            parser.addLine(new TextSegment(line, null));
        }
        return parser;
    }

    private static void assertDefinition(LinkDefinitionNode node, String label, String url, String title) {
        assertEquals(label, node.label);
        assertEquals(url, node.destination);
        assertEquals(title, node.title);
    }

    @Test
    public void linkDefinitions() {
        // The Java literal puts a backslash-escaped quote inside the title, and the parser
        // unescapes it to ti"tle.
        LinkDefinitionBlockParser parser = parse("[foo]: /url \"ti\\\"tle\"");
        List<LinkDefinitionNode> definitions = parser.state.definitions;
        assertEquals(1, definitions.size());
        assertDefinition(definitions.get(0), "foo", "/url", "ti\"tle");
        parser.beforeRender();
        assertNull(parser.block.getParent());

        // the second definition ends with its destination, so it waits for a next line
        parser = parse("[Foo bar]: <my url> (t)", "[b]:", "  /b?x=1&amp;y");
        // Angle brackets allow a space in the destination, and (t) is a parenthesised title. The
        // label keeps its case, and &amp; in the destination decodes to &.
        definitions = parser.state.definitions;
        assertEquals(1, definitions.size());
        // finishDefinition completes the pending definition directly, since no block close happens
        // in this test.
        parser.state.finishDefinition();
        assertDefinition(definitions.get(0), "Foo bar", "my url", "t");
        assertDefinition(definitions.get(1), "b", "/b?x=1&y", null);

        // a title spanning two lines
        parser = parse("[a]: /a 'one", "two'", "text");
        assertDefinition(parser.state.definitions.get(0), "a", "/a", "one\ntwo");
        // After the title closes on the second line, "text" becomes paragraph content, so the
        // state is PARAGRAPH.
        assertEquals(LinkDefinitionState.ParserState.PARAGRAPH, parser.state.state);

        // bad lines leave the paragraph text, rendered as the block's text
        String[] bad = {"hello [x]: /y", "[foo]: /url 'x' y", "[]: /u", "[a]:<b", "[a[b]: /c"};
        // The cases: text before the label, text after the title, an empty label, an unclosed
        // angle destination, and a bracket inside the label; none yields a definition.
        for (String line : bad) {
            parser = parse(line, "next");
            assertTrue(line, parser.state.definitions.isEmpty());
            assertEquals(LinkDefinitionState.ParserState.PARAGRAPH, parser.state.state);
            // Rendering with DefaultDocumentVisitor puts the kept lines, joined by a newline, into
            // the block's first Token.
            parser.accept(new DefaultDocumentVisitor());
            assertEquals(line + "\nnext", ((Token) parser.block.firstChild).text);
        }
        // A blank line ends the paragraph, so tryContinue returns null.
        assertNull(parser.tryContinue(blank()));

        // a definition ending its line is kept when the block closes or a bad title follows
        parser = parse("[foo]: /url");
        // A definition whose line ends after the destination stays pending until beforeRender
        // closes the block.
        parser.beforeRender();
        assertDefinition(parser.state.definitions.get(0), "foo", "/url", null);
        // Two cases: a title followed by extra text, and an unclosed title. Each keeps the
        // definition without a title and leaves its second line as paragraph text.
        String[][] titled = {{"[a]: /a", "\"t\" x"}, {"[a]: /a", "'one"}};
        for (String[] lines : titled) {
            parser = parse(lines);
            parser.beforeRender();
            assertEquals(lines[1], 1, parser.state.definitions.size());
            assertDefinition(parser.state.definitions.get(0), "a", "/a", null);
            parser.accept(new DefaultDocumentVisitor());
            assertEquals(lines[1], ((Token) parser.block.firstChild).text);
        }
    }

    /**
     * A TextHelper at position 0 of an empty line, marked blank.
     */
    private static TextHelper blank() {
        TextHelper state = at("");
        state.blank = true;
        return state;
    }
}
