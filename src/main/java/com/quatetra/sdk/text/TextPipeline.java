/*
 * Assembles a text-processing pipeline from a mutable Builder. The constructor pulls each setting
 * through the Builder's static accessors and turns the filters and element types into the final
 * filter list via TextHelper. It then builds the handler from the whole builder and gives it a
 * SinkWrapper over the configured comparators plus a DefaultSink.
 */
package com.quatetra.sdk.text;

import com.quatetra.sdk.compare.NodeComparator;
import com.quatetra.sdk.filter.TextFilter;
import com.quatetra.sdk.layout.LayoutElement;
import com.quatetra.sdk.markdown.DefaultSink;
import com.quatetra.sdk.markdown.SinkWrapper;
import com.quatetra.sdk.markdown.TextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 文本处理管道
 */
public class TextPipeline {

    public final List<NodeComparator> sinks;
    public final Mode mode;
    public final List<TextFilter> filters;
    public final List<Renderer> renderers;
    public final TextHandler handler;

    /**
     * The setSink cast needs the handler to be a TextHandlerImpl, which createHandler always
     * returns. The renderers and sinks fields keep the builder's own lists, not copies, so adding
     * to those lists afterwards also changes these fields.
     */
    public TextPipeline(Builder builder) {
        this.filters = TextHelper
                .createFilters(Builder.getFilters(builder), Builder.getTypes(builder));
        this.handler = Builder.createHandler(builder);
        this.renderers = Builder.getRenderers(builder);
        this.sinks = Builder.getSinks(builder);
        this.mode = Builder.getMode(builder);
        ((TextHandlerImpl) handler).setSink(new SinkWrapper(sinks, new DefaultSink()));
    }


    public static class Builder {
        public final List<TextFilter> filters = new ArrayList<>();
        public final List<NodeComparator> sinks = new ArrayList<>();
        public final List<Renderer> renderers = new ArrayList<>();
        /**
         * Defaults to TextHelper's standard element types. Replacing the set changes which types
         * the filters are built for.
         */
        public Set<Class<? extends LayoutElement>> types =
                TextHelper.defaultTypes();

        /**
         * Stays NONE unless the caller sets another mode before the pipeline is constructed.
         */
        public Mode mode = Mode.NONE;

        public Builder() {
        }

        public static Mode getMode(Builder builder) {
            return builder.mode;
        }

        public static List getFilters(Builder builder) {
            return builder.filters;
        }

        public static TextHandler createHandler(Builder builder) {
            return new TextHandlerImpl(builder);
        }

        public static Set getTypes(Builder builder) {
            return builder.types;
        }

        public static List getRenderers(Builder builder) {
            return builder.renderers;
        }

        public static List getSinks(Builder builder) {
            return builder.sinks;
        }
    }
}
