/*
 * Builds a set of chars as a BitSet indexed by char code. Both the built set and toBuilder clone
 * the bits, so reusing a builder never changes a set already built.
 */
package com.quatetra.sdk.charset;

import java.util.BitSet;

/**
 * 不可变字符集合
 */
public class CharSet {
    public final BitSet bits;

    public CharSet(Builder builder) {
        this.bits = (BitSet) builder.bits.clone();
    }

    public static Builder builder() {
        return new Builder(new BitSet());
    }

    public Builder toBuilder() {
        return new Builder((BitSet) bits.clone());
    }

    public static class Builder {
        private final BitSet bits;

        private Builder(BitSet bits) {
            this.bits = bits;
        }

        public Builder range(char from, char to) {
            // BitSet.set excludes its upper bound, so to + 1 makes the range inclusive; for
            // example, range('0', '9') sets ten bits.
            bits.set(from, to + 1);
            return this;
        }

        public Builder add(char c) {
            bits.set(c);
            return this;
        }
    }
}
