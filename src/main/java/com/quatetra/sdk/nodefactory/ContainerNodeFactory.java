/*
 * Returns a new BarMarginSpan built from the config's theme on every call; the scope is not read.
 */
package com.quatetra.sdk.nodefactory;

import com.quatetra.sdk.render.EvalScope;
import com.quatetra.sdk.render.NodeFactory;
import com.quatetra.sdk.render.RenderConfig;
import com.quatetra.sdk.indent.BarMarginSpan;

public class ContainerNodeFactory implements NodeFactory {
    @Override
    public Object create(RenderConfig config, EvalScope scope) {
        return new BarMarginSpan(config.theme);
    }

}
