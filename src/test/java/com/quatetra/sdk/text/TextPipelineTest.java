/*
 * Checks how TextPipeline takes its parts from a Builder. The builder's own filters come first,
 * followed by one parser factory for each node type in builder.types. Renderers and sinks are
 * shared with the builder as the same objects, while the filter list is taken at construction. A
 * second test checks that a TextSegment maps sub-segment offsets back into its source range.
 */
package com.quatetra.sdk.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatetra.sdk.filter.TextFilter;
import com.quatetra.sdk.layout.TextRange;
import com.quatetra.sdk.layout.ThematicBreakNode;
import com.quatetra.sdk.markdown.BlockQuoteParser;
import com.quatetra.sdk.markdown.SinkWrapper;
import com.quatetra.sdk.markdown.ThematicBreakParser;

import org.junit.Test;

import java.util.Collections;

public class TextPipelineTest {

    @Test
    public void builderMakesPipeline() {
        TextPipeline.Builder builder = new TextPipeline.Builder();
        TextFilter custom = new TextFilter() {
        };
        builder.filters.add(custom);
        TextPipeline pipeline = new TextPipeline(builder);

        assertEquals(3, pipeline.filters.size());
        assertSame(custom, pipeline.filters.get(0));
        assertTrue(pipeline.filters.get(1) instanceof BlockQuoteParser.BlockQuoteParserFactory);
        assertTrue(pipeline.filters.get(2) instanceof ThematicBreakParser.ThematicBreakParserFactory);
        assertSame(builder.renderers, pipeline.renderers);
        assertSame(builder.sinks, pipeline.sinks);
        assertSame(Mode.NONE, pipeline.mode);
        // The pipeline's handler wraps a SinkWrapper whose comparators are the builder's sinks
        // list itself.
        SinkWrapper sink = ((TextHandlerImpl) pipeline.handler).sink;
        assertSame(builder.sinks, sink.comparators);
        assertNotNull(sink.sink);

        // fewer types give fewer factories; later builder entries do not reach the filters
        builder.types = Collections.singleton(ThematicBreakNode.class);
        pipeline = new TextPipeline(builder);
        builder.filters.clear();
        // The count is still two after the clear: the custom filter plus the single factory for
        // ThematicBreakNode.
        assertEquals(2, pipeline.filters.size());
        assertTrue(pipeline.filters.get(1) instanceof ThematicBreakParser.ThematicBreakParserFactory);
    }

    @Test
    public void createdSegmentKeepsRange() {
        // The asserts show that the second TextRange argument is the start and the third is the
        // length. subSegment(1, 3) therefore gives start 10 + 1 = 11 and length 3 − 1 = 2.
        TextSegment segment = TextSegment.create("abcd", new TextRange(1, 10, 4));
        assertEquals(1, TextDocument.of(segment).getRanges().size());
        TextRange range = segment.subSegment(1, 3).range;
        assertEquals(11, range.start);
        assertEquals(2, range.length);
    }
}
