/*
 * Static text helpers for link labels and escaped text: normalize folds a label into a comparable
 * key, and unescape rewrites escapes in one left-to-right regex pass, copying the text between
 * matches unchanged.
 */
package com.quatetra.sdk.textutil;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextEscaper {
    private static final Pattern WHITESPACE = Pattern.compile("[ \t\r\n\f]+");
    // a backslash before ASCII punctuation, a numeric character reference or one of the XML
    // entities
    private static final Pattern ESCAPE = Pattern.compile(
            "\\\\([!-/:-@\\[-`{-~])|&#[xX]([0-9a-fA-F]{1,6});|&#([0-9]{1,7});|&(amp|lt|gt|quot|apos);");

    /**
     * Link label normalization: trimmed, case-folded, inner whitespace runs collapsed to one
     * space. "  Foo\t BAR " gives "FOO BAR".
     */
    public static String normalize(String label) {
        // Lowering before uppercasing folds both cases to one form, so "foo" and "FOO" normalize
        // alike.
        final String folded = label.trim().toLowerCase(Locale.ROOT).toUpperCase(Locale.ROOT);
        return WHITESPACE.matcher(folded).replaceAll(" ");
    }

    /**
     * Resolves backslash escapes and character references: "a\\*b &amp; &#65;" gives "a*b & A".
     * Invalid code points become U+FFFD.
     */
    public static String unescape(String s) {
        final Matcher m = ESCAPE.matcher(s);
        final StringBuilder out = new StringBuilder();
        int last = 0;
        while (m.find()) {
            out.append(s, last, m.start());
            // Exactly one group matches: 1 holds the escaped punctuation, 4 an entity name, and
            // otherwise 2 hex or 3 decimal digits.
            if (m.group(1) != null) {
                out.append(m.group(1));
            } else if (m.group(4) != null) {
                out.append(named(m.group(4)));
            } else {
                // At most 6 hex or 7 decimal digits fit in an int, so parseInt cannot overflow;
                // &#65; gives 65.
                final int cp = m.group(2) != null
                        ? Integer.parseInt(m.group(2), 16) : Integer.parseInt(m.group(3));
                // Zero, values past 0x10FFFF and the surrogates D800 to DFFF become U+FFFD, so
                // &#xD800; yields the replacement character.
                out.appendCodePoint(cp == 0 || cp > 0x10FFFF || (cp >= 0xD800 && cp <= 0xDFFF)
                        ? 0xFFFD : cp);
            }
            last = m.end();
        }
        // Appends the text after the last match, or the whole input when nothing matched.
        return out.append(s, last, s.length()).toString();
    }

    private static char named(String entity) {
        switch (entity) {
            case "amp":
                return '&';
            case "lt":
                return '<';
            case "gt":
                return '>';
            case "quot":
                return '"';
            // Only apos reaches the default, since the pattern admits just five names.
            default:
                return '\'';
        }
    }
}
