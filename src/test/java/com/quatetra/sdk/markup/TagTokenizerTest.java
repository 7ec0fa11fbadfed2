/*
 * Checks that TagTokenizer recognises HTML-style tags, comments, CDATA, processing instructions
 * and declarations, and that it rejects malformed ones. The parse helper feeds the given lines to
 * a fresh tokenizer and reports where the reader stands afterward, so a test can tell whether
 * exactly the tag was consumed.
 */
package com.quatetra.sdk.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.quatetra.sdk.markdown.ParseContext;
import com.quatetra.sdk.text.TextDocument;
import com.quatetra.sdk.text.TextSegment;

import org.junit.Test;

public class TagTokenizerTest {

    // the character after the tag, or null when no tag was recognised
    private static Character parse(String... lines) {
        // Each argument becomes its own segment, so a tag can be made to span lines.
        TextDocument document = new TextDocument();
        for (String line : lines) {
            document.segments.add(new TextSegment(line, null));
        }
        ParseContext context = new ParseContext();
        context.reader = new MarkupReader(document.segments, 0, 0);
        MarkupToken token = new TagTokenizer().parse(context);
        if (token == null) {
            return null;
        }
        assertNotNull(token.token);
        return context.reader.peek();
    }

    @Test
    public void tags() {
        String[] tags = {"<a href=\"x\" b=c data-x='y z'>", "<br/>", "<h1>", "</div >", "<!-- c -->",
                "<!---->", "<![CDATA[x]]>", "<?php ?>", "<!DOCTYPE html>"};
        for (String tag : tags) {
            // The trailing '!' must be the next character, which shows the tokenizer stopped right
            // at the end of the tag.
            assertEquals(tag, Character.valueOf('!'), parse(tag + "!"));
        }
        // A tag spread over two segments is consumed to the end of input, where peek gives '\0'.
        assertEquals(Character.valueOf('\0'), parse("<a", "b='1\n2'>"));
        assertEquals(Character.valueOf('\0'), parse("<!-- a", "b -->"));
        String[] bad = {"<1>", "<a b='x>", "<a =x>", "<div", "</>", "<!-->", "<![CDATA[x]>",
                "<?x", "<!-- a -- >", "<a b=>", "<!>", "<", "<a\"b>"};
        for (String tag : bad) {
            assertNull(tag, parse(tag));
        }
    }
}
