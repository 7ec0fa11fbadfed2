/*
 * Bounds-checked character test: an index at or past the end gives false instead of throwing.
 */
package com.quatetra.sdk.textutil;

public class CharChecks {

    /**
     * False when index is past the end of s.
     */
    public static boolean isSpaceOrTab(CharSequence s, int index) {
        if (index >= s.length()) {
            return false;
        }
        final char c = s.charAt(index);
        return c == ' ' || c == '\t';
    }
}
