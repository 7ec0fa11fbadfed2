/*
 * Per-node value map keyed by NodeValues keys; it starts empty.
 */
package com.quatetra.sdk.render;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前节点的取值（按 values.NodeValues 的键读写）
 */
public class EvalScope {
    public final Map<Object, Object> values = new HashMap<>();
}
