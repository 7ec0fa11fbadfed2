/*
 * Typed keys into an EvalScope map. Key does not override equals, so each constant is a distinct
 * map key by identity, and get casts the stored value back to the key's type.
 */
package com.quatetra.sdk.values;

import com.quatetra.sdk.render.EvalScope;

/**
 * 节点工厂读取的取值键
 */
public class NodeValues {
    public static final Key<ValueKind> ITEM_TYPE = new Key<>();
    public static final Key<Integer> BULLET_LEVEL = new Key<>();
    public static final Key<Integer> ORDER_NUMBER = new Key<>();
    public static final Key<String> LABEL = new Key<>();
    public static final Key<Integer> LEVEL = new Key<>();

    /**
     * 列表项类型；其他值或未设置表示有序列表项
     */
    public enum ValueKind {
        BULLET
    }

    public static final class Key<T> {

        /**
         * @return 该键的值，未设置时为 null
         */
        @SuppressWarnings("unchecked")
        public T get(EvalScope scope) {
            return (T) scope.values.get(this);
        }

        public void set(EvalScope scope, T value) {
            scope.values.put(this, value);
        }
    }
}
