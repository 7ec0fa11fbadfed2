/*
 * Pairs a piece of text with an optional source range and can cut sub-segments whose range stays
 * aligned with the source.
 */
package com.quatetra.sdk.text;

import com.quatetra.sdk.layout.TextRange;

public class TextSegment {
    public final CharSequence content;
    public final TextRange range;

    public TextSegment(CharSequence content, TextRange range) {
        if (content != null) {
            this.content = content;
            this.range = range;
        } else {
            throw new NullPointerException("content must not be null");
        }
    }

    public static TextSegment create(CharSequence content, TextRange range) {
        return new TextSegment(content, range);
    }

    /**
     * start and end index into content, and the new range is shifted by range.start. Example: with
     * range.start 10, subSegment(2, 5) gives start 12 and length 3. An empty cut or a segment
     * without a range yields a null range.
     */
    public TextSegment subSegment(int start, int end) {
        CharSequence cs = content.subSequence(start, end);
        final TextRange r;
        if (range != null) {
            int s = range.start + start;
            int len = end - start;
            r = (len != 0) ? new TextRange(range.source, s, len) : null;
        } else {
            r = null;
        }

        return new TextSegment(cs, r);
    }
}
