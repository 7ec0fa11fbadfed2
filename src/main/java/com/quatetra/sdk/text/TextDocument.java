/*
 * Holds an ordered list of text segments and exposes them either as one newline-joined string or
 * as the list of their non-null source ranges.
 */
package com.quatetra.sdk.text;

import com.quatetra.sdk.layout.TextRange;

import java.util.ArrayList;
import java.util.List;

public class TextDocument {

    public final List<TextSegment> segments = new ArrayList<>();

    public static TextDocument of(TextSegment segment) {
        TextDocument document = new TextDocument();
        document.segments.add(segment);
        return document;
    }

    /**
     * Segments are separated by one '\n' with none at either end: segments "a" and "b" give
     * "a\nb", and an empty list gives an empty string.
     */
    public String toText() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < segments.size(); i++) {
            if (i != 0) {
                builder.append('\n');
            }
            builder.append(segments.get(i).content);
        }
        return builder.toString();
    }

    /**
     * Segments without a range are skipped, so positions in this list need not match segment
     * positions.
     */
    public List<TextRange> getRanges() {
        List<TextRange> list = new ArrayList<>();
        for (TextSegment seg : segments) {
            TextRange r = seg.range;
            if (r != null) {
                list.add(r);
            }
        }

        return list;
    }

}
