/*
 * Checks that each NodeFactory reads its inputs from an EvalScope, set through the NodeValues
 * keys, and builds the expected span type. Margins come from the RenderConfig's SpanStyle, and
 * link clicks go to the config's callback. One scope is shared and changed through the test, so
 * values set for an earlier factory are still there for later ones.
 */
package com.quatetra.sdk.nodefactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.graphics.Typeface;
import android.view.View;

import com.quatetra.sdk.indent.BarMarginSpan;
import com.quatetra.sdk.indent.BlankNode;
import com.quatetra.sdk.indent.ComputedNode;
import com.quatetra.sdk.indent.IntNode;
import com.quatetra.sdk.indent.NumberNode;
import com.quatetra.sdk.indent.PropertyNode;
import com.quatetra.sdk.indent.SpacerNode;
import com.quatetra.sdk.indent.TextMarginSpan;
import com.quatetra.sdk.indent.ValueNode;
import com.quatetra.sdk.node.BulletNode;
import com.quatetra.sdk.render.EvalScope;
import com.quatetra.sdk.render.NodeFactory;
import com.quatetra.sdk.render.RenderConfig;
import com.quatetra.sdk.style.SpanStyle;
import com.quatetra.sdk.values.NodeValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NodeFactoriesTest {

    @Test
    public void factoriesMakeTheirSpans() {
        SpanStyle theme = new SpanStyle();
        // Every margin and gap width checked below is this 24.
        theme.blockMargin = 24;
        List<String> clicked = new ArrayList<>();
        // The callback records each clicked URL, so the link node's onClick can be checked.
        RenderConfig config = new RenderConfig(theme, (widget, url) -> clicked.add(url));
        EvalScope scope = new EvalScope();

        NodeValues.ITEM_TYPE.set(scope, NodeValues.ValueKind.BULLET);
        NodeValues.BULLET_LEVEL.set(scope, 2);
        BulletNode bullet = (BulletNode) new BulletOrTextNodeFactory().create(config, scope);
        assertEquals(2, bullet.level);
        assertEquals(24, bullet.getLeadingMargin(true));
        // With the item type cleared and an order number set, the same factory builds a numbered
        // text margin: 3 becomes "3." followed by a non-breaking space.
        NodeValues.ITEM_TYPE.set(scope, null);
        NodeValues.ORDER_NUMBER.set(scope, 3);
        TextMarginSpan ordered = (TextMarginSpan) new BulletOrTextNodeFactory().create(config, scope);
        assertEquals("3.\u00A0", ordered.text);

        NodeValues.LEVEL.set(scope, 2);
        assertEquals(2, ((IntNode) new IntNodeFactory().create(config, scope)).level);

        NodeValues.LABEL.set(scope, "https://example.com/a");
        ComputedNode link = (ComputedNode) new ComputedNodeFactory().create(config, scope);
        assertEquals("https://example.com/a", link.getURL());
        // A click must reach the config's callback with the node's own URL.
        link.onClick(new View(RuntimeEnvironment.getApplication()));
        assertEquals("https://example.com/a", clicked.get(0));

        // From here LEVEL is 2 and LABEL holds the URL in the shared scope. These factories are
        // checked only for the style, width, family and typeface they produce.
        assertSame(theme, ((BarMarginSpan) new ContainerNodeFactory().create(config, scope)).style);
        assertEquals(24, ((NumberNode) new NumberNodeFactory().create(config, scope)).getGapWidth());
        assertEquals("monospace", ((PropertyNode) new PropertyNodeFactory().create(config, scope)).getFamily());
        assertEquals(24, ((ValueNode) new ValueNodeFactory().create(config, scope)).getLeadingMargin(true));
        assertEquals(Typeface.ITALIC, ((BlankNode) new BlankNodeFactory().create(config, scope)).getStyle());
        assertEquals(Typeface.BOLD, ((SpacerNode) new DefaultNodeFactory().create(config, scope)).getStyle());

        // a bullet without its level, or a heading without its level, has no value to unbox
        EvalScope empty = new EvalScope();
        NodeValues.ITEM_TYPE.set(empty, NodeValues.ValueKind.BULLET);
        // The bullet factory gets the bullet type but no BULLET_LEVEL, and the int factory gets no
        // LEVEL. Both must throw NullPointerException instead of building a node.
        NodeFactory[] needLevel = {new BulletOrTextNodeFactory(), new IntNodeFactory()};
        for (NodeFactory factory : needLevel) {
            try {
                factory.create(config, empty);
                fail();
            } catch (NullPointerException expected) {
                // expected
            }
        }
    }
}
