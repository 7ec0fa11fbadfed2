/*
 * Picks the list marker for an item from the evaluation scope. It returns a BulletNode at the
 * scope's bullet level when the item type is BULLET, and otherwise a TextMarginSpan labelled with
 * the order number.
 */
package com.quatetra.sdk.nodefactory;

import com.quatetra.sdk.render.EvalScope;
import com.quatetra.sdk.render.NodeFactory;
import com.quatetra.sdk.render.RenderConfig;
import com.quatetra.sdk.values.NodeValues;
import com.quatetra.sdk.node.BulletNode;
import com.quatetra.sdk.indent.TextMarginSpan;

public class BulletOrTextNodeFactory implements NodeFactory {
    @Override
    public Object create(RenderConfig config, EvalScope scope) {
        Object itemType = NodeValues.ITEM_TYPE.get(scope);
        if (NodeValues.ValueKind.BULLET == itemType) {
            int level = NodeValues.BULLET_LEVEL.get(scope);
            return new BulletNode(config.theme, level);
        } else {
            // Any non-bullet type, including null, takes this branch. Number 3 gives the label
            // "3." followed by a no-break space, and a null number gives "null.".
            Object num = NodeValues.ORDER_NUMBER.get(scope);
            // 序号后接句点和不换行空格
            String NUM_DOT = ".\u00A0";
            String label = num + NUM_DOT;
            return new TextMarginSpan(config.theme, label);
        }

    }

}
