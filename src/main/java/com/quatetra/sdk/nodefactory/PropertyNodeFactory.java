/*
 * Returns a new PropertyNode built from the config's theme on each call; the evaluation scope is
 * not consulted.
 */
package com.quatetra.sdk.nodefactory;

import com.quatetra.sdk.render.EvalScope;
import com.quatetra.sdk.render.NodeFactory;
import com.quatetra.sdk.render.RenderConfig;
import com.quatetra.sdk.indent.PropertyNode;

public class PropertyNodeFactory implements NodeFactory {
    @Override
    public Object create(RenderConfig config, EvalScope scope) {
        return new PropertyNode(config.theme);
    }

}
