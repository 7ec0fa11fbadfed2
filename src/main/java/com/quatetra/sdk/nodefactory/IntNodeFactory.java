/*
 * Creates one new IntNode per call from the config's theme and the LEVEL value read from the
 * evaluation scope.
 */
package com.quatetra.sdk.nodefactory;

import com.quatetra.sdk.render.EvalScope;
import com.quatetra.sdk.render.NodeFactory;
import com.quatetra.sdk.render.RenderConfig;
import com.quatetra.sdk.values.NodeValues;
import com.quatetra.sdk.indent.IntNode;

public class IntNodeFactory implements NodeFactory {
    @Override
    public Object create(RenderConfig config, EvalScope scope) {
        int value = NodeValues.LEVEL.get(scope);
        return new IntNode(config.theme, value);
    }

}
