/*
 * Builds a new ComputedNode per call from the theme, the LABEL value read from the scope and the
 * config's handler.
 */
package com.quatetra.sdk.nodefactory;

import com.quatetra.sdk.render.EvalScope;
import com.quatetra.sdk.render.NodeFactory;
import com.quatetra.sdk.render.RenderConfig;
import com.quatetra.sdk.values.NodeValues;
import com.quatetra.sdk.indent.ComputedNode;

public class ComputedNodeFactory implements NodeFactory {
    @Override
    public Object create(RenderConfig config, EvalScope scope) {
        String label = NodeValues.LABEL.get(scope);
        return new ComputedNode(config.theme, label, config.handler);
    }

}
