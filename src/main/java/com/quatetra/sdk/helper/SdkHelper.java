/*
 * Scanners for link syntax in markup text. Each reads from a MarkupReader one character at a time
 * and returns whether the part read so far can still be valid. All of them share skipChar, so a
 * backslash escape is consumed as one unit. Label and title scans stop before their closing
 * character, while the angle-bracket destination consumes its closing '>'.
 */
package com.quatetra.sdk.helper;

import com.quatetra.sdk.markup.MarkupReader;

public class SdkHelper {

    /**
     * Reads link label text up to an unescaped ']' (not consumed). False on an unescaped '['.
     * Reaching the end is true: the label goes on in the next line.
     */
    public static boolean checkLinkLabel(MarkupReader reader) {
        while (reader.hasNext()) {
            final char c = reader.peek();
            if (c == '[') {
                return false;
            }
            if (c == ']') {
                return true;
            }
            // An escaped bracket such as "\]" is skipped in one step, so it neither ends nor
            // breaks the label.
            skipChar(reader);
        }
        return true;
    }

    /**
     * Reads a link destination: either "<...>" without line ends or '<' inside, or a non-empty run
     * without spaces or control characters whose parentheses balance (at most 32 deep).
     */
    public static boolean checkDestination(MarkupReader reader) {
        if (reader.accept('<')) {
            while (reader.hasNext()) {
                final char c = reader.peek();
                if (c == '\n' || c == '<') {
                    return false;
                }
                if (c == '>') {
                    reader.advance();
                    return true;
                }
                skipChar(reader);
            }
            return false;
        }
        // Counts open parentheses, so a destination like "a(b)c" keeps its inner ')' while an
        // unmatched ')' ends the destination.
        int parens = 0;
        int length = 0;
        while (reader.hasNext()) {
            final char c = reader.peek();
            // An unmatched ')' stops the run without being read, which leaves it for the caller.
            if (c == ' ' || Character.isISOControl(c) || (c == ')' && parens == 0)) {
                break;
            }
            if (c == '(' && ++parens > 32) {
                return false;
            }
            if (c == ')') {
                parens--;
            }
            skipChar(reader);
            length++;
        }
        // For example, "a(b)c" gives length 5 and parens 0, so true; "a(b" ends with parens 1, so
        // false; a leading space gives length 0, so false.
        return length > 0 && parens == 0;
    }

    /**
     * Reads title text up to the unescaped closing delimiter (not consumed). In a "(...)" title an
     * unescaped '(' is false. Reaching the end is true: the title goes on in the next line.
     */
    public static boolean checkTitle(MarkupReader reader, char delimiter) {
        while (reader.hasNext()) {
            final char c = reader.peek();
            if (c == delimiter) {
                return true;
            }
            // Only a "(...)" title rejects an inner '('; titles with any other delimiter accept
            // '(' freely.
            if (delimiter == ')' && c == '(') {
                return false;
            }
            skipChar(reader);
        }
        return true;
    }

    // one character, or a backslash together with the ASCII punctuation it escapes
    private static void skipChar(MarkupReader reader) {
        final char c = reader.peek();
        reader.advance();
        if (c == '\\') {
            final char next = reader.peek();
            // '!' to '~' minus letters and digits is exactly the printable ASCII punctuation. A
            // backslash before anything else counts as a plain character, and the character after
            // it is left for the next step.
            if (next >= '!' && next <= '~' && !Character.isLetterOrDigit(next)) {
                reader.advance();
            }
        }
    }
}
